/*
 * Ignores the fit and returns the module's precomputed per-clip boosted shield HP, unlike the EHP
 * getter, which builds its own value.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal val BoostedShieldHpPerClipGetter: @Composable (Fit, Module) -> Module.ValuePerClip<Double>? =
    { _, module ->
        module.shieldHpBoostedPerClip
    }
