/*
 * Keys an item type by its name, so items compare by name.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val NAME_KEY: (EveItemType) -> Comparable<*>? = { it.name }
