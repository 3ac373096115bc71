/*
 * Builds, for a chosen module type, an action fitting it to the fixed slot group while keeping the
 * replaced modules' state; it may return null.
 */
package ixlavik.ui.fiteditor

import eve.data.ModuleType
import ixlavik.fitting.Fit

internal class PreserveReplacedFitAction(
    private val fit: Fit,
    private val slotGroup: ModuleSlotGroup,
) : (ModuleType) -> FitEditingAction? {

    override fun invoke(moduleType: ModuleType): FitEditingAction? {
        return fitModulesToSlotGroupAction(
            fit,
            moduleType,
            NewModuleState.PreserveReplaced,
            slotGroup
        )
    }
}
