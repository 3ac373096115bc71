/*
 * Returns the charge's missile explosion radius attribute property, which may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge

internal object MissileExplosionRadiusCharge {
  @Composable
  operator fun invoke(charge: Charge): AttributeProperty<Double>? =
    charge.missileExplosionRadius
}
