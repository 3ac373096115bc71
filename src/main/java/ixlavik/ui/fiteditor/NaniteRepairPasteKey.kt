/*
 * Keys an item type by a Boolean that is true when it is nanite repair paste.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val NANITE_REPAIR_PASTE_KEY: (EveItemType) -> Comparable<*>? =
    { isNaniteRepairPaste(it) }
