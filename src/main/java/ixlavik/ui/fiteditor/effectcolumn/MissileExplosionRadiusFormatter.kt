/*
 * Formats a missile explosion radius value as a distance string, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal object MissileExplosionRadiusFormatter {
    operator fun invoke(value: Double, withSign: Boolean): String {
        return value.asDistance(withSign = withSign)
    }
}
