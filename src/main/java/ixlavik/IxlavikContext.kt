package ixlavik

import eve.data.EveData
import ixlavik.ui.EveAutoSuggest

/**
 * The application's services. The settings are there from the start; the rest is filled once by [AppState]'s
 * loading.
 */
object IxlavikContext {
    val settings: Settings = Settings.load()

    /**
     * Reading these before AppState's load sets them throws UninitializedPropertyAccessException.
     */
    lateinit var eveData: EveData

    lateinit var skillSets: SkillSetsContext

    lateinit var fits: FitsContext

    lateinit var autoSuggest: EveAutoSuggest
}
