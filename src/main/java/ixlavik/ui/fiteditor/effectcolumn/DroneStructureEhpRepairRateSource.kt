package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

/** Yields the drone group's structure-repair rate as EHP per second of the fit's structure. */
internal object DroneStructureEhpRepairRateSource {
    @Composable
    operator fun invoke(fit: Fit, droneGroup: DroneGroup): Double? =
        with(fit.defenses.structure) {
            // Converted through the fit's structure; a null repair rate yields null without any
            // conversion.
            droneGroup.structureHpRepairedPerSecond?.let { toEhp(it) }
        }
}
