/*
 * A composable callable that draws the fit editor from a fit, a slot selection model and a module
 * slot group state fixed at construction, all three passed unchanged to FitGrid.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ixlavik.fitting.Fit
import ixlavik.ui.IxlavikTheme

// The fit editor's content: the header row above the fit grid, with the key-shortcuts icon
// aligned to the bottom-end corner.

internal class FitEditorContent(
   private val fit: Fit,
   private val selectionModel: SlotSelectionModel,
   private val moduleSlotGroupsState: ModuleSlotGroupsState,
): @Composable () -> Unit {
   @Composable
   override fun invoke()
   {
      // Box stacks its children, so the icon drawn after the column overlays it instead of taking
      // space below it.
      Box(modifier = Modifier, contentAlignment = Alignment.TopStart, propagateMinConstraints = false) {
         Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The top padding is larger than the bottom, keeping the header close to the grid
            // under it.
            HeaderRow(modifier = Modifier.fillMaxWidth().padding(start = 0.dp, top = IxlavikTheme.spacing.larger, end = 0.dp, bottom = IxlavikTheme.spacing.xsmall))
            FitGrid(fit = fit, selectionModel = selectionModel, moduleSlotGroupsState = moduleSlotGroupsState)
         }
         // Because align comes before padding, the edge margin insets the icon from the corner of
         // the column's area on all sides.
         KeyShortcutsIcon(modifier = Modifier.align(alignment = Alignment.BottomEnd).padding(IxlavikTheme.spacing.horizontalEdgeMargin))
      }
   }
}
