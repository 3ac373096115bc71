/*
 * Formats the max online command bursts count as an integer, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asIntNumber

internal val CommonEffectSourcesMaxCommandBurstsOnlineFormat: (Double, Boolean) -> String = { value, withSign ->
    value.asIntNumber(withSign)
}
