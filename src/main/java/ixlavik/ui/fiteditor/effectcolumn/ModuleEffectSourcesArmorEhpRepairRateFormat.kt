/*
 * Formats an EHP repair rate as hit points per second, passing true and the cell-display flag
 * through.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal object ModuleEffectSourcesArmorEhpRepairRateFormat {
    /**
     * Forwards isCellDisplay.
     */
    operator fun invoke(value: Double, isCellDisplay: Boolean): String? = value.asHitpointsPerSecond(
        true,
        isCellDisplay = isCellDisplay
    )
}
