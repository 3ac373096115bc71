/*
 * Returns the same per-clip armor repair value as the activations getter, so the time formatter
 * can read its clip duration.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal val ArmorRepairerTimePerClipGetter: @Composable (Fit, Module) -> Module.ValuePerClip<Double>? =
    { _, module ->
        module.armorHpRepairedPerClip
    }
