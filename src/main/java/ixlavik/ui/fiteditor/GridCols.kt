/*
 * Zero-based column indexes used by the fit editor grid.
 */
package ixlavik.ui.fiteditor

object GridCols {
    const val STATE_ICON = 0
    const val NAME = 1
    const val POWER = 2
    const val CPU = 3
    const val RANGE = 4
    const val EFFECT = 5
}
