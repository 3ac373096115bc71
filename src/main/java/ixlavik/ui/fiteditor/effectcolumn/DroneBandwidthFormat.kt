/*
 * Formats drone bandwidth through asDroneBandwidth, passing withSign through unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDroneBandwidth

internal val DroneBandwidthFormat: (Double, Boolean) -> String
    get() = { value, withSign ->
        value.asDroneBandwidth(withSign = withSign)
    }
