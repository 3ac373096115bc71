/*
 * Formats a value to at most one decimal place, handing withSign to addSign.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.addSign
import eve.data.toDecimalWithPrecisionAtMost

internal val DataAnalyserVirusStrengthFormat: (Double, Boolean) -> String
    get() = { value, withSign ->
        addSign(value.toDecimalWithPrecisionAtMost(1), withSign)
    }
