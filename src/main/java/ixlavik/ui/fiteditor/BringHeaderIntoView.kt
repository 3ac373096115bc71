/*
 * When invoked, starts a coroutine in the supplied scope that asks the requester to scroll its
 * target into view, so the call itself returns right away.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Launches a coroutine that scrolls the header back into view.

@OptIn(ExperimentalFoundationApi::class)
internal class BringHeaderIntoView(
   private val coroutineScope: CoroutineScope,
   private val bringHeaderIntoViewRequester: BringIntoViewRequester,
): () -> Unit {
   override fun invoke()
   {
      coroutineScope.launch {
         // The rectangle is in the target's own coordinates: a 1-by-1 area at (0, 0), its top-left
         // corner, so scrolling need only reveal that corner.
         bringHeaderIntoViewRequester.bringIntoView(rect = Rect(offset = Offset(x = 0f, y = 0f), size = Size(width = 1f, height = 1f)) )
      }
   }
}
