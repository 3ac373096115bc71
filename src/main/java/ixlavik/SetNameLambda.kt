/*
 * Returns a copy of a stored fit with only its name replaced.
 */
package ixlavik

import ixlavik.storage.StoredFit

internal class SetNameLambda(private val name: String) : (StoredFit) -> StoredFit {
    override fun invoke(storedFit: StoredFit) =
        storedFit.copy(name = name)
}
