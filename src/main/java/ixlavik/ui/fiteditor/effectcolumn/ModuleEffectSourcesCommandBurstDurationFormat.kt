/*
 * Formats a buff duration value with the asTime helper.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTime

internal object ModuleEffectSourcesCommandBurstDurationFormat {
  operator fun invoke(buffDuration: Double) =
      buffDuration.asTime()
}
