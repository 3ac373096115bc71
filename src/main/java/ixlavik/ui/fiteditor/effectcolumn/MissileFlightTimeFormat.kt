/*
 * Formats a missile flight time value with the asTimeSec formatter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

internal object MissileFlightTimeFormat {
  operator fun invoke(value: Double) = value.asTimeSec()
}
