package ixlavik.formats

import ixlavik.storage.StoredFit

/**
 * Creates the initially empty list of boosters read from an EFT fit.
 */
internal object NewBoosterList : () -> List<StoredFit.StoredBooster> {
    /**
     * A fresh mutable list is returned on each call, so separate fits never share one list of
     * boosters.
     */
    override fun invoke(): MutableList<StoredFit.StoredBooster> {
        // The return type narrows to a mutable list, so the caller can add boosters to it.
        return mutableListOf()
    }
}
