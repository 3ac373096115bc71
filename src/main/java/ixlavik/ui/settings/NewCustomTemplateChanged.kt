/*
 * Records the chosen skill set as the template and ignores the index that the selection callback
 * supplies.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState
import ixlavik.SkillSetHandle

internal class NewCustomTemplateChanged(
    private val template: MutableState<SkillSetHandle?>,
) : (Int, SkillSetHandle) -> Unit {
    override fun invoke(
        index: Int,
        skillSet: SkillSetHandle,
    ) {
        template.value = skillSet
    }
}
