package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

/**
 * Forwards addSign to asHitPoints as withSign.
 */
internal object ShieldHpFormat {

	operator fun invoke(value: Double, addSign: Boolean): String =
		value.asHitPoints(withSign = addSign)
}
