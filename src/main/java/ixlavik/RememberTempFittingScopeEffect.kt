/*
 * Acts as a Compose DisposableEffect body that sets nothing up and returns a result whose disposal
 * runs the dispose block for the given TempFittingScope.
 */
package ixlavik

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class RememberTempFittingScopeEffect(private val scope: TempFittingScope) :
    (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        return TempFittingScopeDisposable(scope)
    }
}
