/*
 * Formats residue volume per hour from mining info, or yields null when residuePerHour is null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.MiningInfo
import eve.data.asVolumePerHour

internal object MiningResidueFormat {
  operator fun invoke(value: MiningInfo) = value.residuePerHour?.asVolumePerHour(true, false)
}
