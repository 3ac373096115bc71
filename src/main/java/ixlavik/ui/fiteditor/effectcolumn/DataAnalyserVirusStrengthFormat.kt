package ixlavik.ui.fiteditor.effectcolumn

import eve.data.addSign
import eve.data.toDecimalWithPrecisionAtMost

/**
 * Shows at most one decimal digit and adds a sign only when withSign is set.
 */
private val DataAnalyserVirusStrengthFormat: (Double, Boolean) -> String
    get() = { value, withSign ->
        addSign(toDecimalWithPrecisionAtMost(value, 1), withSign)
    }
