package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal object ModuleEffectSourcesArmorEhpRepairRateFormat {
    /**
     * Forwards isCellDisplay. Unlike the other formats here, this one can return null.
     */
    operator fun invoke(value: Double, isCellDisplay: Boolean): String? = value.asHitpointsPerSecond(
        true,
        isCellDisplay = isCellDisplay
    )
}
