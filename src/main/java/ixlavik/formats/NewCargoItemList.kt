package ixlavik.formats

import ixlavik.storage.StoredFit

/**
 * Creates the initially empty list of cargo items read from an EFT fit.
 */
internal object NewCargoItemList : () -> List<StoredFit.StoredCargoItem> {
    /**
     * A new list is created on every call, so cargo items read for one fit never leak into
     * another.
     */
    override fun invoke(): MutableList<StoredFit.StoredCargoItem> {
        // The mutable return type lets the caller add cargo items while reading one fit.
        return mutableListOf()
    }
}
