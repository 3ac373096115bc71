package ixlavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import eve.data.ShipType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import kotlinx.coroutines.CoroutineScope

/**
 * Fits that are never saved, such as previews; [dispose] removes them from the engine.
 */
class TempFittingScope internal constructor(private val fits: FitsContext) {
    /**
     * Every fit made through this scope, so dispose can delete them all.
     */
    private val tempFits = mutableSetOf<Fit>()

    /**
     * A new fit with the default skill set.
     */
    suspend fun newFit(shipType: ShipType): Fit {
        // The fit takes the skill set that is the default at creation.
        val engineSkillSet = fits.skillSets.engineSkillSetOf(fits.skillSets.default)
        return fits.engine.modify { newFit(shipType, engineSkillSet) }.also { tempFits.add(it) }
    }

    suspend fun <R> modify(block: FittingEngine.ModificationScope.() -> R): R = fits.engine.modify(block)

    suspend fun dispose() {
        // Deletes a copy of the set, then clears it; fits created afterwards are tracked anew.
        fits.engine.modify(DeleteFitsLambda(tempFits.toSet()))
        tempFits.clear()
    }
}

class TempFittingScopeDisposeBlock(private val scope: TempFittingScope) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) = scope.dispose()
}

/**
 * A [TempFittingScope] that is disposed of when leaving the composition.
 */
@Composable
fun rememberTempFittingScope(): TempFittingScope {
    val scope = remember { TempFittingScope(IxlavikContext.fits) }
    // Disposal runs when the scope leaves the composition.
    DisposableEffect(scope, RememberTempFittingScopeEffect(scope))
    return scope
}
