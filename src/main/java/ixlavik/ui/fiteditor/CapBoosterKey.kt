/*
 * Keys an item type by a Boolean that is true when it is a cap booster.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val CAP_BOOSTER_KEY: (EveItemType) -> Comparable<*>? = { isCapBooster(it) }
