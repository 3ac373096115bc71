/*
 * Keys an item type by a Boolean that is true when it is an ImplantType.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType
import eve.data.ImplantType

internal val IMPLANT_KEY: (EveItemType) -> Comparable<*>? = { it is ImplantType }
