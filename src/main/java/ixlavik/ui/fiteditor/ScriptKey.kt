/*
 * Keys an item type by a Boolean that is true when it is a script.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val SCRIPT_KEY: (EveItemType) -> Comparable<*>? = { isScript(it) }
