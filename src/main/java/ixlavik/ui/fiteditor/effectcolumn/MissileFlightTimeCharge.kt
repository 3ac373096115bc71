/*
 * Returns the charge's missile flight time attribute property, which may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge

internal object MissileFlightTimeCharge {
  @Composable
  operator fun invoke(charge: Charge): AttributeProperty<Double>? =
    charge.missileFlightTime
}
