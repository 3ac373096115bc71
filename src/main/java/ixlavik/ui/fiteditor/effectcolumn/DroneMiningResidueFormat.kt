/*
 * Formats residue volume per hour from mining info; yields null when there is no residue, and
 * ignores isCell.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.MiningInfo
import eve.data.asVolumePerHour

internal object DroneMiningResidueFormat {
    operator fun invoke(value: MiningInfo, isCell: Boolean): String? =
        value.residuePerHour?.asVolumePerHour(true, false)
}
