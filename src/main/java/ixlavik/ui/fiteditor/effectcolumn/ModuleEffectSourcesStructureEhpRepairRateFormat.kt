/*
 * Formats a structure repair rate, already converted to EHP, as effective hit points per second;
 * the cell flag is passed on.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal fun ModuleEffectSourcesStructureEhpRepairRateFormat(ehpRate: Double, isCellDisplay: Boolean): String? =
    ehpRate.asHitpointsPerSecond(asEffectiveHitPoints = true, isCellDisplay = isCellDisplay)
