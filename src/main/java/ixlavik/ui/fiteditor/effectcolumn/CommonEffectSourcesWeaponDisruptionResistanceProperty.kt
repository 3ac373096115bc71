/*
 * Supplies the fit's electronic warfare weapon disruption resistance as the property whose effect
 * is shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesWeaponDisruptionResistanceProperty: @Composable (Fit) -> AttributeProperty<*> = { fit -> fit.electronicWarfare.weaponDisruptionResistance }
