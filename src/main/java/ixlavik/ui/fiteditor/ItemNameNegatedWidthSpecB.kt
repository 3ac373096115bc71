package ixlavik.ui.fiteditor

/**
 * Maps a width to its negation, so 120 becomes -120.
 */
object ModuleNameNegatedWidthSpecB : (Int) -> Int {
    override fun invoke(width: Int) = -width
}
