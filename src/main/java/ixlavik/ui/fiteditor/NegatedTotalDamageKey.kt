/*
 * Keys charges by negated total damage, so in natural order 120 damage (-120) comes before 80
 * damage (-80), and non-charges get null.
 */
package ixlavik.ui.fiteditor

import eve.data.ChargeType
import eve.data.EveItemType

internal val NEGATED_TOTAL_DAMAGE_KEY: (EveItemType) -> Comparable<*>? =
    { (it as? ChargeType)?.totalDamage?.unaryMinus() }
