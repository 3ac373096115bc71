/*
 * Formats an access difficulty bonus as a percentage with at most one decimal.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asPercentageWithPrecisionAtMost

internal val CommonEffectSourcesAccessDifficultyBonusFormat: (Double, Boolean) -> String = { value, withSign -> value.asPercentageWithPrecisionAtMost(1, withSign) }
