package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Uses compact sensor-strength text; verbose output is never requested.
 */
internal object EcmStrengthFormat {

	operator fun invoke(value: Double): String? =
		value.asSensorStrength(verbose = false)
}
