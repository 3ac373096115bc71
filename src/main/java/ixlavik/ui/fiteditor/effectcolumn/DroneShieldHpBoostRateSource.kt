package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

/** Yields the drone group's shield-boost rate as raw shield HP per second. */
internal object DroneShieldHpBoostRateSource {
    /**
     * Raw HP, independent of the fit; the EHP variant converts through the fit's shield.
     */
    @Composable
    operator fun invoke(fit: Fit, droneGroup: DroneGroup): Double? =
        droneGroup.shieldHpBoostedPerSecond
}
