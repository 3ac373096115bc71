/*
 * Formats a jump drive consumption amount as units, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asUnits

internal val CommonEffectSourcesJumpDriveConsumptionAmountFormat: (Double, Boolean) -> String = { value, withSign ->
    value.asUnits(withSign = withSign)
}
