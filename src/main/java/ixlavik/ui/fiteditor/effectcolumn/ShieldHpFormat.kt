package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

/**
 * Forwards addSign to asHitPoints as includeBothSigns.
 */
internal object ShieldHpFormat {

	operator fun invoke(value: Double, addSign: Boolean): String =
		value.asHitPoints(includeBothSigns = addSign)
}
