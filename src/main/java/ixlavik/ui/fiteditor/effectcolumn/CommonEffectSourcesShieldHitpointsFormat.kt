/*
 * Formats shield hit points, passing both the sign flag and the cell-display flag to asHitPoints.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal object CommonEffectSourcesShieldHitpointsFormat : Function3<Double, Boolean, Boolean, String> {
    override fun invoke(value: Double, withSign: Boolean, isCellDisplay: Boolean): String =
        value.asHitPoints(isCellDisplay = isCellDisplay, withSign = withSign)
}
