/*
 * Formats web probe strength with asStandardPercentageNullIfZero, so the text may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal object WebProbeStrengthFormat {

	operator fun invoke(value: Double, isCellDisplay: Boolean): String? =
		value.asStandardPercentageNullIfZero(isCellDisplay, true)
}
