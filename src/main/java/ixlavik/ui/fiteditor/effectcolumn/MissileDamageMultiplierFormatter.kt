/*
 * Formats a missile damage multiplier value with asDamage, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDamage

internal object MissileDamageMultiplierFormatter {
    operator fun invoke(value: Double, withSign: Boolean): String {
        return value.asDamage(withSign = withSign)
    }
}
