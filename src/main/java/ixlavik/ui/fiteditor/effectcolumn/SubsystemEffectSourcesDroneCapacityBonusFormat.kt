/*
 * Function object formatting an integer drone capacity bonus as signed drone capacity text.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDroneCapacity

internal object SubsystemEffectSourcesDroneCapacityBonusFormat : (Int) -> String? {

  override fun invoke(value: Int): String? = value.asDroneCapacity(withSign = true)

}
