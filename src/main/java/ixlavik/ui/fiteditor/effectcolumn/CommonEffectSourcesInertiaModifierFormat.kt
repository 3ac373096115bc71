/*
 * Formats an inertia modifier as a multiplication factor, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asMultiplicationFactor

internal val CommonEffectSourcesInertiaModifierFormat: (Double, Boolean) -> String = { value, withSign ->
    value.asMultiplicationFactor(withSign = withSign)
}
