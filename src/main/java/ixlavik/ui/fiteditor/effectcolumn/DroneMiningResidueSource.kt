package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.MiningInfo
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

/**
 * Yields the drone group's mining info, from which the residue is shown; null when the group
 * doesn't mine.
 */
internal object DroneMiningResidueSource {
    /**
     * Returns the whole MiningInfo, not just the residue, so the format step picks the residue
     * out.
     */
    @Composable
    operator fun invoke(fit: Fit, droneGroup: DroneGroup): MiningInfo? = droneGroup.miningInfo
}
