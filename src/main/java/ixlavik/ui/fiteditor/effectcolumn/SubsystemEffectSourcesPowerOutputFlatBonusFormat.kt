/*
 * Function object formatting a power output flat bonus as signed power text via asPower.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asPower

internal object SubsystemEffectSourcesPowerOutputFlatBonusFormat : (Double) -> String? {

  override fun invoke(value: Double): String? = value.asPower(withSign = true)

}
