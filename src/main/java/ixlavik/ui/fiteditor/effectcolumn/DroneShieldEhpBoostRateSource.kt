package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

/** Yields the drone group's shield-boost rate as EHP per second of the fit's shield. */
internal object DroneShieldEhpBoostRateSource {
    @Composable
    operator fun invoke(fit: Fit, droneGroup: DroneGroup): Double? =
        with(fit.defenses.shield) {
            // Converted through the fit's shield, so the result depends on the fit; a null rate
            // stays null.
            droneGroup.shieldHpBoostedPerSecond?.let { toEhp(it) }
        }
}
