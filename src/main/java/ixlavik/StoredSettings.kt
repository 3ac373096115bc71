/*
 * Serializable settings data: the main window and a list of secondary windows each keep an
 * optional fit id and bounds, plus a default skill set id and a battle duration.
 */
package ixlavik

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import kotlin.time.Duration.Companion.minutes
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing fields deserialize to the built-in default skill set and a
 * battle duration of 600000 milliseconds (ten minutes).
 */
@Serializable
internal data class StoredSettings(
    val mainWindow: StoredWindowSettings = StoredWindowSettings(),
    val secondaryWindows: MutableList<StoredWindowSettings> = mutableListOf(),
    var defaultSkillSetId: Int = BuiltInSkillSets.default.skillSetId,
    var cargoPackingDialogBattleDuration: Int = 10.minutes.inWholeMilliseconds.toInt(),
)

/**
 * Both fields default to null when a window has no saved fit or bounds.
 */
@Serializable
data class StoredWindowSettings(
    var fitId: Int? = null,
    var bounds: StoredWindowBounds? = null,
)

/**
 * A window's position and size, in dp.
 */
@Serializable
data class StoredWindowBounds(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) {
    /**
     * Rebuilt on each access; x = 100 gives a horizontal position of 100.dp.
     */
    val position: WindowPosition get() = WindowPosition(x.dp, y.dp)

    val size: DpSize get() = DpSize(width.dp, height.dp)
}
