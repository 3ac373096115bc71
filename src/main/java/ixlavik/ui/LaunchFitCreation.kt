package ixlavik.ui

import eve.data.ShipType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LaunchFitCreation(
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
