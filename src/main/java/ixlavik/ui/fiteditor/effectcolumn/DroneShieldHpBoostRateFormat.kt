package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal object DroneShieldHpBoostRateFormat {
    /**
     * In raw HP, whereas the other rate format shows EHP.
     */
    operator fun invoke(value: Double, isCell: Boolean): String =
        value.asHitpointsPerSecond(asEffectiveHitPoints = false, isCellDisplay = isCell)
}
