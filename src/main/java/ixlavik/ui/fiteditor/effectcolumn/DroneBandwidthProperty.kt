/*
 * Returns the fit's total drone bandwidth property; it takes only the fit and never returns null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val DroneBandwidthProperty: @Composable (Fit) -> AttributeProperty<*> = { fit -> fit.drones.bandwidth.totalProperty }
