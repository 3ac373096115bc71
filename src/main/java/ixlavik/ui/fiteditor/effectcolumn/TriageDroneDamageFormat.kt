/*
 * Turns a value into percentage text, forwarding the cell-display flag and always passing true as
 * the second option.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal object TriageDroneDamageFormat : (Double, Boolean) -> String? {

    override fun invoke(value: Double, isCellDisplay: Boolean): String? {
        return value.asStandardPercentageNullIfZero(isCellDisplay, true)
    }
}
