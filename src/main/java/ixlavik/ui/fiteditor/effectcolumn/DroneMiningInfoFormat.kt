/*
 * Formats mining info as text: the mined and wasted amounts when isCell is true, otherwise mined
 * volume per hour.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.MiningInfo
import eve.data.asMinedAndWastedAmounts
import eve.data.asVolumePerHour

internal object DroneMiningInfoFormat {
    operator fun invoke(value: MiningInfo, isCell: Boolean): String? {
        return if (isCell) {
            value.asMinedAndWastedAmounts()
        } else {
            value.minedPerHour.asVolumePerHour(true, false)
        }
    }
}
