/*
 * Formats drone durability as hit points through asHitPoints, forwarding withSign.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal val DroneDurabilityFormat: (Double, Boolean) -> String
    get() = { value, withSign ->
        value.asHitPoints(withSign = withSign)
    }
