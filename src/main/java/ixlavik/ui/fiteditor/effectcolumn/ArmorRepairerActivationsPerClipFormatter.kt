/*
 * Displays the activation count of a per-clip value as its toString text.
 */
package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Module

internal val ArmorRepairerActivationsPerClipFormatter: (Module.ValuePerClip<Double>) -> String? = { valuePerClip ->
    valuePerClip.activationCount.toString()
}
