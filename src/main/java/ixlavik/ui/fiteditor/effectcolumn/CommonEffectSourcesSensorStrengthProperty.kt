/*
 * Supplies the fit's targeting sensor strength as the property whose effect is shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesSensorStrengthProperty: @Composable (Fit) -> AttributeProperty<*> = { fit: Fit -> fit.targeting.sensors.strength }
