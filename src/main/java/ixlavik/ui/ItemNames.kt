package ixlavik.ui

import eve.data.SubsystemType
import eve.data.TacticalModeType

/**
 * The mode's name without its ship: "Defense" for "Svipul Defense Mode".
 */
fun TacticalModeType.shortName(): String = kind.name.lowercase().replaceFirstChar { it.uppercase() }

/**
 * The subsystem's name without its ship, and with its kind only if [includeKind]: "Defensive - Adaptive Defense Node"
 * or "Adaptive Defense Node" for "Loki Defensive - Adaptive Defense Node".
 */
fun SubsystemType.shortName(includeKind: Boolean): String =
    name.substringAfter(' ').let { if (includeKind) it else it.substringAfter(" - ") }
