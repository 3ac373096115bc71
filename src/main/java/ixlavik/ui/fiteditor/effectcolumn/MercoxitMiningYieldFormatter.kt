/*
 * Shows a mercoxit mining yield value as a multiplication factor, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asMultiplicationFactor

internal object MercoxitMiningYieldFormatter {
    operator fun invoke(value: Double, withSign: Boolean): String {
        return value.asMultiplicationFactor(withSign = withSign)
    }
}
