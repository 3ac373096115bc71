/*
 * Shows only the activation count of a per-clip result, converted with toString.
 */
package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryShieldBoosterActivationsPerClipFormat {
    operator fun invoke(value: Module.ValuePerClip<Double>) = value.activationCount.toString()
}
