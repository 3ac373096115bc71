/*
 * Formats the max active command bursts count as an integer, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asIntNumber

internal val CommonEffectSourcesMaxCommandBurstsActiveFormat: (Double, Boolean) -> String = { value, withSign ->
    value.asIntNumber(withSign)
}
