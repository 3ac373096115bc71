package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asPower

/** Format power output. */
internal fun formatPowerOutput(value: Double, withSign: Boolean): String =
    value.asPower(withSign = withSign)
