/*
 * Formats a drone tracking speed through asTrackingSpeed, passing withSign as a positional
 * argument.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTrackingSpeed

internal object DroneTrackingSpeedFormatter {
    operator fun invoke(
        value: Double,
        withSign: Boolean,
    ) = value.asTrackingSpeed(withSign)
}
