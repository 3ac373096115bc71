package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

/** Format missile explosion velocity as a speed string. */
internal fun formatExplosionVelocity(value: Double, withSign: Boolean): String =
    value.asSpeed(withSign = withSign)
