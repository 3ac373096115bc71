/*
 * Keys an item type by a Boolean that is true when it is a bomb.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val BOMB_KEY: (EveItemType) -> Comparable<*>? = { isBomb(it) }
