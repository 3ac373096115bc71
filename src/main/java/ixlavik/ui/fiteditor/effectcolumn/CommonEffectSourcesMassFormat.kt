/*
 * Formats a mass value as ship mass, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asShipMass

internal val CommonEffectSourcesMassFormat: (Double, Boolean) -> String = { value, withSign ->
    value.asShipMass(withSign = withSign)
}
