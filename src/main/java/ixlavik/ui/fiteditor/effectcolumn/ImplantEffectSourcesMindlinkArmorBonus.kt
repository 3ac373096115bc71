/*
 * Predicate with EveData as receiver that returns the module type's isArmorCommandBurst value
 * unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType
import eve.data.typeid.isArmorCommandBurst

internal val isArmorCommandBurst: EveData.(ModuleType) -> Boolean = {
    it.isArmorCommandBurst
}
