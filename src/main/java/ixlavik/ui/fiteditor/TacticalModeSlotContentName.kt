/*
 * Composable lookup of a tactical mode's slot label, using the same shortName call as the
 * selector.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import eve.data.TacticalModeType
import ixlavik.ui.shortName

internal object TacticalModeSlotContentName {
  @Composable
  operator fun invoke(tacticalModeType: TacticalModeType): String =
    tacticalModeType.shortName()
}
