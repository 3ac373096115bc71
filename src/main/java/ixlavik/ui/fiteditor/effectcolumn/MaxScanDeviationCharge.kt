/*
 * Returns the charge's base max scan deviation attribute property, which may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge

internal object MaxScanDeviationCharge {
  @Composable
  operator fun invoke(charge: Charge): AttributeProperty<Double>? =
    charge.baseMaxScanDeviation
}
