/*
 * Function object that maps a width to its negation, e.g. 100 to -100.
 */
package ixlavik.ui.fiteditor

object ModuleNameNegatedWidthSpec : (Int) -> Int {
    override fun invoke(width: Int) = -width
}
