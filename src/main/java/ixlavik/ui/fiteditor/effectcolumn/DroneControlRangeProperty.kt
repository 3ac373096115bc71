/*
 * Returns the fit's drone control range property only when at least one drone is fitted, and
 * ignores the affected-property set.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val DroneControlRangeProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, _ -> fit.drones.controlRange.takeIf { fit.drones.fitted.isNotEmpty() } }
