package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

/** Format missile flight time as a duration string. */
internal fun formatMissileFlightTime(value: Double, withSign: Boolean): String =
    value.asTimeSec(withSign = withSign)
