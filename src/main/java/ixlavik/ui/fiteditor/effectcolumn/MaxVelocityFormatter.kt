/*
 * Turns a max velocity value into speed text, with an optional sign.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

internal object MaxVelocityFormatter {
    operator fun invoke(value: Double, withSign: Boolean): String {
        return value.asSpeed(withSign = withSign)
    }
}
