/*
 * Renders warp capacitor need with plain Double.toString; the sign flag is ignored.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal val CommonEffectSourcesWarpCapacitorNeedFormat: (Double, Boolean) -> String = { value, _ -> value.toString() }
