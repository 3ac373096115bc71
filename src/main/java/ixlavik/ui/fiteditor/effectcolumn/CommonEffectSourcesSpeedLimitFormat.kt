/*
 * Formats a speed limit with asSpeed and does not read the sign flag; in a cell the text is
 * prefixed with "<".
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

internal object CommonEffectSourcesSpeedLimitFormat : Function3<Double, Boolean, Boolean, String> {
    override fun invoke(value: Double, withSign: Boolean, isCellDisplay: Boolean): String =
        if (isCellDisplay) "<${value.asSpeed()}"
        else value.asSpeed()
}
