/*
 * Adds the given stored fits to the shared fits collection, inside a coroutine launched in the
 * supplied scope.
 */
package ixlavik.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ixlavik.IxlavikContext
import ixlavik.storage.StoredFit

internal class AddStoredFitsLauncher(
    private val coroutineScope: CoroutineScope
) : (Collection<StoredFit>) -> Unit {
    override fun invoke(fits: Collection<StoredFit>) {
        // Returns without waiting for the adds, which run one fit at a time in the collection's
        // iteration order.
        coroutineScope.launch {
            fits.forEach { addedFit ->
                IxlavikContext.fits.add(addedFit)
            }
        }
    }
}
