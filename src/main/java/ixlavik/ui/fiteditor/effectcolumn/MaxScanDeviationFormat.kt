/*
 * Formats a max scan deviation value with the asDistanceAu formatter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistanceAu

internal object MaxScanDeviationFormat {
  operator fun invoke(value: Double) = value.asDistanceAu()
}
