/*
 * Shows one attribute of a tactical mode in the effect column: the property selector picks the
 * attribute from the mode, and formatValue turns its value into text. A mode without that
 * attribute yields null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.TacticalMode

internal class TacticalModePropertyEffectSource<T>(
  val property: @Composable (TacticalMode) -> AttributeProperty<T>?,
  description: String,
  private val formatValue: (T, Boolean) -> String?
) : DisplayedEffectSource<TacticalModeInfo>(description) {

  @Composable
  override fun valueOrMissingText(
    fit: Fit,
    affectingItemInfo: TacticalModeInfo,
    isCellDisplay: Boolean
  ): ValueOrMissing? {
    val tacticalMode = affectingItemInfo.tacticalMode

    // formatValue gets isCellDisplay, so the same value can be formatted differently for a table
    // cell.
    return property(tacticalMode)
      ?.let { formatValue(it.value, isCellDisplay).valueOr(null) }
  }
}
