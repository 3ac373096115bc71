/*
 * Formats a power amount as text, signed only when forceSign is set.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asPower

object PowerNeedFormatter {
    operator fun invoke(value: Double, forceSign: Boolean): String {
        return value.asPower(withSign = forceSign)
    }
}
