package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asWarpDisruptionStrength

/**
 * Returns the text from asWarpDisruptionStrength, with its units.
 */
internal object WarpDisruptionStrengthFormat {

	operator fun invoke(value: Int): String? =
		value.asWarpDisruptionStrength(true)
}
