/*
 * Ignores the fit and returns the module's per-clip armor HP repaired value, whose activation
 * count the matching formatter shows.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal val ArmorRepairerActivationsPerClipGetter: @Composable (Fit, Module) -> Module.ValuePerClip<Double>? =
    { _, module ->
        module.armorHpRepairedPerClip
    }
