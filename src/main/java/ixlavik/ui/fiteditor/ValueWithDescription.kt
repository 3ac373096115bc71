package ixlavik.ui.fiteditor

/**
 * A value, as text, and what it is.
 */
data class ValueWithDescription(val value: String, val description: String)
