/*
 * Predicate with EveData as receiver that returns the module type's isShieldCommandBurst value
 * unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType
import eve.data.typeid.isShieldCommandBurst

internal val isShieldCommandBurst: EveData.(ModuleType) -> Boolean = {
    it.isShieldCommandBurst
}
