package ixlavik.ui.fiteditor

import eve.data.SubsystemType
import ixlavik.ui.shortName

internal object SubsystemSelectorShortName : (SubsystemType) -> String {
  /**
   * Uses shortName(false), while the slot content name uses shortName(true).
   */
  override fun invoke(it: SubsystemType): String =
    it.shortName(false)
}
