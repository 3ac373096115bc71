/*
 * Disposal runs the scope's dispose block inside runBlocking, so the calling thread waits until it
 * finishes.
 */
package ixlavik

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.runBlocking

class TempFittingScopeDisposable(
    private val scope: TempFittingScope
) : DisposableEffectResult {
    override fun dispose() {
        runBlocking(block = TempFittingScopeDisposeBlock(scope))
    }
}
