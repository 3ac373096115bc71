package ixlavik.ui

import eve.data.ShipType
import ixlavik.IxlavikContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchFitCreation(
    private val coroutineScope: CoroutineScope,
    private val fitOpener: FitOpener
) : (String, ShipType) -> Unit {
    override fun invoke(fitName: String, ship: ShipType) {
        // Returns at once; the fit is created in this scope, and cancelling the scope cancels it.
        coroutineScope.launch {
            createFitAndOpen(fitName, ship, fitOpener)
        }
    }
}

/**
 * Adds an empty fit of the ship type with the name, and opens it.
 */
suspend fun createFitAndOpen(fitName: String, shipType: ShipType, fitOpener: FitOpener) {
    val fitHandle = IxlavikContext.fits.addEmpty(shipType, fitName)
    fitOpener.openFitPreferCurrentWindow(fitHandle)
}
