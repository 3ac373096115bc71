/*
 * Supplies the fit's electronic warfare sensor dampener resistance as the property whose effect is
 * shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesSensorDampenerResistanceProperty: @Composable (Fit) -> AttributeProperty<*> = { fit: Fit -> fit.electronicWarfare.sensorDampenerResistance }
