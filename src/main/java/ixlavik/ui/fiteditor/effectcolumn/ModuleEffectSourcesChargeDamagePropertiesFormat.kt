package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDamage

/**
 * Only exactly 0.0 is dropped, so tiny nonzero damage still shows. Cells get the abbreviated form.
 */
private object ModuleEffectSourcesChargeDamagePropertiesFormat {
  // Zero damage is shown as nothing
  operator fun invoke(damage: Double, isCellDisplay: Boolean) =
    damage.takeIf { it != 0.0 }?.asDamage(abbreviate = isCellDisplay)
}
