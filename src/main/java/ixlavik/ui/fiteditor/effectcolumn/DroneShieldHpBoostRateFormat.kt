package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

private object DroneShieldHpBoostRateFormat {
    /**
     * Unsigned, whereas the EHP rate format shows a sign.
     */
    operator fun invoke(value: Double, isCell: Boolean): String =
        value.asHitpointsPerSecond(signed = false, isCell = isCell)
}
