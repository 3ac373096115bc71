package ixlavik.ui.fiteditor

import ixlavik.IxlavikContext

/**
 * Maps each meta group id to its position in the module carousel order.
 */
internal object ModuleMetaGroupOrderInitializer : () -> Map<Int, Int> {
    /**
     * Each call reads the meta groups again and builds a new map.
     */
    override fun invoke(): Map<Int, Int> {
        val metaGroups = IxlavikContext.eveData.metaGroups

        // The list order defines carousel position: tech1 maps to 0, officer to 5. If two groups
        // share an id, toMap keeps the later index.
        return listOf(
            metaGroups.tech1,
            metaGroups.tech2,
            metaGroups.storyline,
            metaGroups.faction,
            metaGroups.deadspace,
            metaGroups.officer
        ).mapIndexed { index, metaGroup ->
            metaGroup.id to index
        }.toMap()
    }
}
