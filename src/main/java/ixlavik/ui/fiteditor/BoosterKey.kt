/*
 * Keys an item type by a Boolean that is true when it is a BoosterType.
 */
package ixlavik.ui.fiteditor

import eve.data.BoosterType
import eve.data.EveItemType

internal val BOOSTER_KEY: (EveItemType) -> Comparable<*>? = { it is BoosterType }
