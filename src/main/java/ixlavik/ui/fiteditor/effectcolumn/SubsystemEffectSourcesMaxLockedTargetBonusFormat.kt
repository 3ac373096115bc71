/*
 * Formats an integer locked-target bonus through the toString extension from eve.data, called with
 * true.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.toString

internal object SubsystemEffectSourcesMaxLockedTargetBonusFormat : (Int) -> String? {

  override fun invoke(value: Int): String? = value.toString(true)

}
