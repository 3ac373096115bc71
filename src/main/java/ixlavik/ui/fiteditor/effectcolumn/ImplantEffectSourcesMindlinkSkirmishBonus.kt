/*
 * Predicate with EveData as receiver that returns the module type's isSkirmishCommandBurst value
 * unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType
import eve.data.typeid.isSkirmishCommandBurst

internal val isSkirmishCommandBurst: EveData.(ModuleType) -> Boolean = {
    it.isSkirmishCommandBurst
}
