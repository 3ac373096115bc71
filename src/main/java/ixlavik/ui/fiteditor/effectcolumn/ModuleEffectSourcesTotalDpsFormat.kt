/*
 * Formats total damage per second, letting asDps adapt the text to cell display.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDps

internal fun ModuleEffectSourcesTotalDpsFormat(
    totalDps: Double,
    isCellDisplay: Boolean
): String? = totalDps.asDps(isCellDisplay)
