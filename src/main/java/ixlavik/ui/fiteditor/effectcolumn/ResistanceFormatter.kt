/*
 * Formats a resonance value as a standard percentage, laid out for a cell or not.
 */
package ixlavik.ui.fiteditor.effectcolumn

object ResistanceFormatter {
    operator fun invoke(value: Double, isCellDisplay: Boolean): String {
        return value.asStandardPercentage(isCellDisplay)
    }
}
