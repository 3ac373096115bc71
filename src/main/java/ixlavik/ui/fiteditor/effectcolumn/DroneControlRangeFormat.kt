/*
 * Formats drone control range as a distance through asDistance, forwarding withSign.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal val DroneControlRangeFormat: (Double, Boolean) -> String
    get() = { value, withSign ->
        value.asDistance(withSign = withSign)
    }
