/*
 * Formats a drone speed value through asSpeed, passing withSign unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

internal object DroneSpeedFormatter {
    operator fun invoke(
        value: Double,
        withSign: Boolean,
    ) = value.asSpeed(withSign = withSign)
}
