package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal object ModuleEffectSourcesArmorEhpRepairedPerActivationFormat {
    /**
     * Passes the same true flag as the per-clip EHP format, so the two columns match.
     */
    operator fun invoke(value: Double, unused: Boolean): String =
        value.asHitPoints(true)
}
