package ixlavik.formats

import eve.data.SubsystemType

/**
 * Creates the initially empty map of subsystem types by kind read from an EFT fit.
 */
internal object NewSubsystemTypeByKindMap : () -> Map<SubsystemType.Kind, SubsystemType> {
    /**
     * A new map per call; being keyed by kind, it can hold at most one subsystem type per kind.
     */
    override fun invoke(): MutableMap<SubsystemType.Kind, SubsystemType> {
        // The mutable return type lets the caller put subsystems; a second one of a kind replaces
        // the first.
        return mutableMapOf()
    }
}
