package ixlavik.formats

import ixlavik.storage.StoredFit

/**
 * Creates the initially empty list of drone groups read from an EFT fit.
 */
internal object NewDroneGroupList : () -> List<PossiblyMutated<StoredFit.StoredDroneGroup>> {
    /**
     * A new list per call keeps the drone groups of different fits apart; entries may carry
     * mutation data.
     */
    override fun invoke(): MutableList<PossiblyMutated<StoredFit.StoredDroneGroup>> {
        // The mutable return type lets the caller add each drone group as it is read.
        return mutableListOf()
    }
}
