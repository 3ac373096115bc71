/*
 * Formats a velocity value as speed text through asSpeed. The override never returns null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

internal object TractorVelocityFormat : (Double) -> String? {

    override fun invoke(value: Double): String {
        return value.asSpeed()
    }
}
