/*
 * Formats EHP repaired per activation with asHitPoints(true), matching the other EHP formatters.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal object ModuleEffectSourcesArmorEhpRepairedPerActivationFormat {
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(value: Double, isCellDisplay: Boolean): String =
        value.asHitPoints(true)
}
