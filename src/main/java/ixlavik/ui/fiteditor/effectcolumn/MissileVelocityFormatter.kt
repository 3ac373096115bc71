package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

/** Format missile velocity as a speed string. */
internal fun formatMissileVelocity(value: Double, withSign: Boolean): String =
    value.asSpeed(withSign = withSign)
