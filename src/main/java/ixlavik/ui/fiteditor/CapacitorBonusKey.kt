/*
 * Keys charges by their capacitor bonus, and any item that is not a ChargeType gets null.
 */
package ixlavik.ui.fiteditor

import eve.data.ChargeType
import eve.data.EveItemType

internal val CAPACITOR_BONUS_KEY: (EveItemType) -> Comparable<*>? =
    { (it as? ChargeType)?.capacitorBonus }
