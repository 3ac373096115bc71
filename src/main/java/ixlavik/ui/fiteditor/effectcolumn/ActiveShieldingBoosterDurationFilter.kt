/*
 * Same predicate as the capacitor need filter: it delegates the module type check to
 * ModuleEffectSources.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType

private val ActiveShieldingBoosterDurationFilter: EveData.(ModuleType) -> Boolean = {
    ModuleEffectSources.isShieldBoosterBuffedByActiveShielding(it)
}
