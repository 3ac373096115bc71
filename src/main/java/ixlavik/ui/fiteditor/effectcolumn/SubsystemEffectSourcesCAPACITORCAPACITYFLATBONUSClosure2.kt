package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCapacitorEnergy

/**
 * Formats capacitor energy with signs allowed, so bonuses and penalties read differently.
 */
internal val SubsystemEffectSourcesCAPACITORCAPACITYFLATBONUSClosure2: (Double) -> String? = { value: Double ->
    value.asCapacitorEnergy(withSign = true)
}
