/*
 * Keys charges by their group id, and any item that is not a ChargeType gets null.
 */
package ixlavik.ui.fiteditor

import eve.data.ChargeType
import eve.data.EveItemType

internal val GROUP_ID_KEY: (EveItemType) -> Comparable<*>? =
    { (it as? ChargeType)?.groupId }
