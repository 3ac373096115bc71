/*
 * Gives a tactical mode type's short name for the selector, calling shortName with no arguments.
 */
package ixlavik.ui.fiteditor

import eve.data.TacticalModeType
import ixlavik.ui.shortName

internal object TacticalModeSelectorShortName : (TacticalModeType) -> String {
  override fun invoke(tacticalModeType: TacticalModeType): String =
    tacticalModeType.shortName()
}
