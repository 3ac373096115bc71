/*
 * Maps a width to a quarter of it using integer division, e.g. 10 to 2.
 */
package ixlavik.ui.fiteditor

object ModuleNameQuarterWidthSpec : (Int) -> Int {
    override fun invoke(width: Int) = width / 4
}
