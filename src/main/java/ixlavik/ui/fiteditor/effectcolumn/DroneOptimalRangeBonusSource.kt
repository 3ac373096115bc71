/*
 * Reads the optimal-range bonus property straight off a drone group for composable callers,
 * passing it through unchanged, including null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

/** Yields the drone group's optimal-range bonus. */
internal object DroneOptimalRangeBonusSource {
    @Composable operator fun invoke(fit: Fit, droneGroup: DroneGroup): AttributeProperty<Double>? = droneGroup.optimalRangeBonus
}
