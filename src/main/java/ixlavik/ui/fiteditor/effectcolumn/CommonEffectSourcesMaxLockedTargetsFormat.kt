/*
 * Formats max locked targets by truncating toward zero, so 2.9 becomes 2.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.toString

internal val CommonEffectSourcesMaxLockedTargetsFormat: (Double, Boolean) -> String = { value, withSign ->
    value.toInt().toString(withSign)
}
