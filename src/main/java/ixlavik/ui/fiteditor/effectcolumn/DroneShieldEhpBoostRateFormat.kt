package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal object DroneShieldEhpBoostRateFormat {
    /**
     * In EHP, unlike the raw-HP rate format; isCell is passed through.
     */
    operator fun invoke(value: Double, isCell: Boolean): String =
        value.asHitpointsPerSecond(asEffectiveHitPoints = true, isCellDisplay = isCell)
}
