/*
 * Keys an item type by a Boolean that is true only for ammo that isn't a bomb.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val AMMO_NOT_BOMB_KEY: (EveItemType) -> Comparable<*>? = { isAmmo(it) && !isBomb(it) }
