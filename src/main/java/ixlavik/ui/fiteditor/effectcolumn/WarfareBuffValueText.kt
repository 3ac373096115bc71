/*
 * Formats a warfare buff value, using the cell-display flag fixed at construction.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal class WarfareBuffValueText(private val isCellDisplay: Boolean) {

	operator fun invoke(value: Double): CharSequence =
		value.warfareBuffValueText(isCellDisplay)
}
