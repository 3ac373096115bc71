/*
 * Formats mining info: a cell display shows mined and wasted amounts, while any other display
 * shows only the mined volume per hour.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.MiningInfo
import eve.data.asMinedAndWastedAmounts
import eve.data.asVolumePerHour

internal object MiningInfoFormat {
  operator fun invoke(
    value: MiningInfo,
    isCellDisplay: Boolean,
  ) = if (isCellDisplay) {
    value.asMinedAndWastedAmounts()
  } else {
    value.minedPerHour.asVolumePerHour(true, false)
  }
}
