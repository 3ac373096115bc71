package ixlavik

import kotlin.time.Duration.Companion.minutes
import kotlinx.serialization.Serializable

/**
 * Missing fields deserialize to these defaults; battle duration is milliseconds, 10 minutes =
 * 600000.
 */
@Serializable
private data class StoredSettings(
    val mainWindow: StoredWindowSettings = StoredWindowSettings(),
    val secondaryWindows: MutableList<StoredWindowSettings> = mutableListOf(),
    var defaultSkillSetId: Int = BuiltInSkillSets.default.skillSetId,
    var cargoPackingDialogBattleDuration: Int = 10.minutes.inWholeMilliseconds.toInt(),
)
