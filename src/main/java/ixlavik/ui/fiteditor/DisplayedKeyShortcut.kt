package ixlavik.ui.fiteditor

/**
 * Shortcut label; bottomVerticalShiftMultiplier defaults to null when no shift is given.
 */
internal data class DisplayedKeyShortcut(
	// The text to display.
	val text: String,

	// Vertical shift for switching the text.
	val bottomVerticalShiftMultiplier: Float? = null,
)
