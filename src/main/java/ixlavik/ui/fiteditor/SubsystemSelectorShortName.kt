/*
 * Gives a subsystem type's short name for the selector by calling shortName with false.
 */
package ixlavik.ui.fiteditor

import eve.data.SubsystemType
import ixlavik.ui.shortName

internal object SubsystemSelectorShortName : (SubsystemType) -> String {
  override fun invoke(subsystemType: SubsystemType): String =
    subsystemType.shortName(false)
}
