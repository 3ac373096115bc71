/*
 * Hands composable callers the drone group's signature-radius bonus property as stored, with no
 * computation, so a null value stays null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

/** Yields the drone group's signature-radius bonus. */
internal object DroneSignatureRadiusBonusSource {
    @Composable operator fun invoke(fit: Fit, droneGroup: DroneGroup): AttributeProperty<Double>? = droneGroup.signatureRadiusBonus
}
