package ixlavik.formats

import ixlavik.storage.StoredFit

/**
 * Creates the initially empty list of implants read from an EFT fit.
 */
internal object NewImplantList : () -> List<StoredFit.StoredImplant> {
    /**
     * A fresh list per call, so implants read for one fit stay separate from any other.
     */
    override fun invoke(): MutableList<StoredFit.StoredImplant> {
        // The mutable return type lets the caller add implants to the list.
        return mutableListOf()
    }
}
