/*
 * Formats a raw structure repair rate as plain, not effective, hit points per second, passing the
 * cell flag on.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal fun ModuleEffectSourcesStructureHpRepairRateFormat(rawHpRate: Double, isCellDisplay: Boolean): String? =
    rawHpRate.asHitpointsPerSecond(asEffectiveHitPoints = false, isCellDisplay = isCellDisplay)
