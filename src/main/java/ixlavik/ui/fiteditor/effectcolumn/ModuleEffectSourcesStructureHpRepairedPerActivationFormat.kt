/*
 * Formats raw structure HP repaired per cycle as plain hit points. The display flag does not
 * change the text.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal fun ModuleEffectSourcesStructureHpRepairedPerActivationFormat(rawHp: Double, isCellDisplay: Boolean): String? =
    rawHp.asHitPoints(asEffectiveHitPoints = false)
