/*
 * Converts the module's boosted shield HP to effective HP through the fit's shield defenses, then
 * wraps it with the module's perClip; the result is null when the module has no boosted shield HP.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal val BoostedShieldEhpPerClipGetter: @Composable (Fit, Module) -> Module.ValuePerClip<Double>? =
    { fit, module ->
        val shield = fit.defenses.shield
        module.shieldHpBoosted?.let { hp ->
            module.perClip(shield.toEhp(hp.value))
        }
    }
