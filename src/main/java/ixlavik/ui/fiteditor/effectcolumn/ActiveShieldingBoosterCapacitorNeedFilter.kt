/*
 * Predicate over module types, run with EveData as receiver, that accepts only shield boosters
 * ModuleEffectSources reports as buffed by active shielding.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType

private val ActiveShieldingBoosterCapacitorNeedFilter: EveData.(ModuleType) -> Boolean = {
    ModuleEffectSources.isShieldBoosterBuffedByActiveShielding(it)
}
