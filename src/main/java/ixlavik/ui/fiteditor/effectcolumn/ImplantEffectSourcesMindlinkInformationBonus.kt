/*
 * Predicate with EveData as receiver that returns the given module type's
 * isInformationCommandBurst value unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType
import eve.data.typeid.isInformationCommandBurst

internal val isInformationCommandBurst: EveData.(ModuleType) -> Boolean = {
    it.isInformationCommandBurst
}
