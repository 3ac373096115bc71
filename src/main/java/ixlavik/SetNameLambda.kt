package ixlavik

import ixlavik.storage.StoredFit

/**
 * Replaces only the name; the other fields are carried over by copy.
 */
internal class SetNameLambda(private val name: String) : (StoredFit) -> StoredFit {
    override fun invoke(it: StoredFit) =
        it.copy(name = name)
}
