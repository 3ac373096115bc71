/*
 * Renders the value as a percentage string, passing a precision limit of 1.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asPercentageWithPrecisionAtMost

internal val AccessDifficultyBonusFormatter: (Double) -> String? = { value ->
    value.asPercentageWithPrecisionAtMost(1)
}
