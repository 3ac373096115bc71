package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Uses the plain sensor-strength text.
 */
internal object EcmStrengthFormat {

	operator fun invoke(value: Double): String? =
		value.asSensorStrength()
}
