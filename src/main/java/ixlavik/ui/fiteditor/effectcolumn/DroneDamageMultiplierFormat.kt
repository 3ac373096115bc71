/*
 * Formats the drone damage multiplier through asDamage, forwarding the sign flag.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDamage

internal val DroneDamageMultiplierFormat: (Double, Boolean) -> String
    get() = { value, withSign ->
        value.asDamage(withSign = withSign)
    }
