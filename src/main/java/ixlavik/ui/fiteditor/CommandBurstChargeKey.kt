/*
 * Keys an item type by a Boolean that is true when it is a command burst charge.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val COMMAND_BURST_CHARGE_KEY: (EveItemType) -> Comparable<*>? =
    { isCommandBurstCharge(it) }
