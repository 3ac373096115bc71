/*
 * Loads the application's data on a background coroutine started at construction, and reports
 * progress as observable Compose state. load fills IxlavikContext with the EVE data, auto-suggest,
 * skill sets and fits. The status then becomes WarmingUp, or Failed with the exception's message.
 * Initialized is only set by warmUp, after the main window has been rendered once offscreen.
 */
package ixlavik

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import eve.data.EveData
import ixlavik.fitting.FittingEngine
import ixlavik.storage.FittingRepository
import java.io.File
import ixlavik.ui.EveAutoSuggest
import ixlavik.ui.MainWindowContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The application's loading: it starts by itself, fills [IxlavikContext], and tells its progress in [status].
 */
@Stable
class AppState {

    sealed interface Status {
        class Initializing(val message: String) : Status
        data object WarmingUp : Status
        data object Initialized : Status
        class Failed(val message: String) : Status
    }

    var status: Status by mutableStateOf(Status.Initializing("Loading"))
        private set

    init {
        CoroutineScope(Dispatchers.Default).launch {
            // Assigned from the try expression, so on success WarmingUp replaces load's last
            // Initializing message.
            status = try {
                load()
                Status.WarmingUp
            } catch (e: Exception) {
                e.printStackTrace()
                Status.Failed("Loading failed: ${e.message ?: e}")
            }
        }
    }

    private suspend fun load() {
        status = Status.Initializing("Loading EVE data")
        val eveData = EveData.loadStandard()
        IxlavikContext.eveData = eveData
        IxlavikContext.autoSuggest = EveAutoSuggest(eveData)

        status = Status.Initializing("Loading fits")
        val repo = FittingRepository.create(File(USER_FILES_DIR, "fits.dat"))
        val engine = FittingEngine(eveData)
        // The default skill set id is passed as a property reference, so the setting's current
        // value can be read when needed instead of a value copied now.
        val skillSets = SkillSetsContext(eveData, repo, engine, IxlavikContext.settings::defaultSkillSetId)
        IxlavikContext.skillSets = skillSets
        // FitsContext's constructor links itself into skillSets, so the skill sets are complete
        // only after this line.
        IxlavikContext.fits = FitsContext(eveData, repo, skillSets, engine)
    }

    /**
     * Composes the main window's content once offscreen, so that its classes and fonts are loaded before it is
     * shown.
     */
    suspend fun warmUp(density: Density) {
        withContext(Dispatchers.Default) {
            val scene = ImageComposeScene(width = 1200, height = 800, density = density) {
                OffscreenApplicationUi {
                    MainWindowContent()
                }
            }
            try {
                scene.render()
            } finally {
                // Closed in finally, so the scene is released even when rendering throws.
                scene.close()
            }
        }
        status = Status.Initialized
    }
}
