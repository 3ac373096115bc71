/*
 * Composable lookup of a subsystem type's slot label, calling shortName with true where the
 * selector passes false.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import eve.data.SubsystemType
import ixlavik.ui.shortName

internal object SubsystemSlotContentName {
  @Composable
  operator fun invoke(subsystemType: SubsystemType): String =
    subsystemType.shortName(true)
}
