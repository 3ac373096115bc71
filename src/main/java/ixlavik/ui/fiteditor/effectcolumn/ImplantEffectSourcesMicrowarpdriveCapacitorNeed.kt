/*
 * Classifies a module type by passing 3454 to its isSkillRequired check, with EveData as receiver.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType

internal val isMicrowarpdrive: EveData.(ModuleType) -> Boolean = {
    it.isSkillRequired(3454)
}
