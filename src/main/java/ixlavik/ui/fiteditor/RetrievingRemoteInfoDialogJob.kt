package ixlavik.ui.fiteditor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

/** Shows the "retrieving remote info" dialog after a short delay, and hides it once the channel receives a value */
suspend fun retrievingRemoteInfoDialogJob(
    cancelRetrievingRemoteInfoChannel: Channel<Unit>,
    showRetrievingRemoteInfoDialog: MutableState<Boolean>
) {
    // If the job is cancelled during this delay, the dialog never appears.
    delay(200)
    showRetrievingRemoteInfoDialog.value = true

    try {
        cancelRetrievingRemoteInfoChannel.receive()
    } finally {
        // Runs even when cancelled while waiting, so the dialog always closes.
        showRetrievingRemoteInfoDialog.value = false
    }
}
