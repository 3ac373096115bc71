/*
 * Keys an item type by a Boolean that is true when it is a scanner probe.
 */
package ixlavik.ui.fiteditor

import eve.data.EveItemType

internal val SCANNER_PROBE_KEY: (EveItemType) -> Comparable<*>? = { isScannerProbe(it) }
