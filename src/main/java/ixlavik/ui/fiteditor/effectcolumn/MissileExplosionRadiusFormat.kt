/*
 * Formats a missile explosion radius value with the asDistance formatter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal object MissileExplosionRadiusFormat {
  operator fun invoke(value: Double) = value.asDistance()
}
