package ixlavik.ui.fiteditor

import kotlinx.coroutines.CoroutineScope

// Notifies the selection model that the slot layout has changed.

internal class NotifySlotLayoutChanged(
   private val selectionModel: SlotSelectionModel,
): suspend (CoroutineScope) -> Unit {
   /**
    * Lets this notification go wherever a suspend block on a coroutine scope is expected; the
    * scope goes unused.
    */
   override suspend fun invoke(scope: CoroutineScope)
   {
      // Runs as a suspend block in a coroutine scope, but makes only this one call.
      selectionModel.onSlotLayoutChanged()
   }
}
