package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asWarpDisruptionStrength

/**
 * Uses the same asWarpDisruptionStrength formatter as disruption; only the sign differs.
 */
internal object WarpStabilizationStrengthFormat {

	// Stabilization is shown as a negated disruption strength
	operator fun invoke(value: Int): String? =
		(-value).asWarpDisruptionStrength(true)
}
