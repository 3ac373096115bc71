/*
 * Formats a mining amount value as a volume string, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asVolume

internal object MiningAmountFormatter {
    operator fun invoke(value: Double, withSign: Boolean): String {
        return value.asVolume(withSign = withSign)
    }
}
