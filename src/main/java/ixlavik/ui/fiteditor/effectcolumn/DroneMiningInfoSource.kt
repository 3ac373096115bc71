/*
 * Gives a drone group's mining info for the mined-per-hour value; null, showing nothing, when the
 * group has none.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.MiningInfo
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneMiningInfoSource : @Composable (Fit, DroneGroup) -> MiningInfo? {
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): MiningInfo? =
        droneGroup.miningInfo
}
