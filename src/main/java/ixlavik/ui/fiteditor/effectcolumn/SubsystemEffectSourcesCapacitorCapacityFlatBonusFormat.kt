/*
 * Formats a capacitor capacity flat bonus as capacitor energy text, always signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCapacitorEnergy

internal val SubsystemEffectSourcesCapacitorCapacityFlatBonusFormat: (Double) -> String? = { value: Double ->
    value.asCapacitorEnergy(withSign = true)
}
