/*
 * Formats a transferred amount as capacitor energy text through asCapacitorEnergy, with a sign
 * when withSign is true.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCapacitorEnergy

private object TriageRemoteEnergyTransferredFormat : (Double, Boolean) -> String {

    override fun invoke(value: Double, withSign: Boolean): String {
        return value.asCapacitorEnergy(withSign = withSign)
    }
}
