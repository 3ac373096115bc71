/*
 * Formats structure EHP repaired per cycle as effective hit points. The display flag does not
 * change the text.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal fun ModuleEffectSourcesStructureEhpRepairedPerActivationFormat(ehp: Double, isCellDisplay: Boolean): String? =
    ehp.asHitPoints(asEffectiveHitPoints = true)
