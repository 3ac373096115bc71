package ixlavik.ui.fiteditor

/**
 * Shortcut label; verticalShiftMultiplier defaults to null when no shift is given.
 */
internal data class DisplayedKeyShortcut(
	// The text to display.
	val text: String,

	// Vertical shift for switching the text.
	val verticalShiftMultiplier: Float? = null,
)
