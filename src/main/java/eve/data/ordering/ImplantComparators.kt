package eve.data.ordering

import eve.data.ImplantType


/**
 * Orders implants by the number at the end of their names (e.g. "... SM-703" before "... SM-705"); implants without
 * one come first.
 */
val IMPLANT_NUMBERS_COMPARATOR: Comparator<ImplantType> =
    compareBy { Regex("""\d+$""").find(it.name)?.value?.toInt() }


/**
 * The grades of attribute (learning) implants, e.g. "Ocular Filter - Basic", from lowest.
 */
private val LEARNING_IMPLANT_GRADES = listOf("Basic", "Standard", "Improved", "Advanced", "Elite")

/**
 * Orders attribute (learning) implants by grade; other implants come first.
 */
val LEARNING_IMPLANTS_COMPARATOR: Comparator<ImplantType> =
    compareBy { LEARNING_IMPLANT_GRADES.indexOf(it.name.substringAfterLast(" - ", "")).takeIf { index -> index >= 0 } }


/**
 * The grades of pirate implant sets, e.g. "Low-grade Crystal Alpha", from lowest.
 */
private val PIRATE_IMPLANT_GRADES = listOf("Low-grade", "Mid-grade", "High-grade")

/**
 * Orders pirate set implants of the same slot by grade; other implants come first.
 */
val SAME_SLOT_PIRATE_IMPLANTS_COMPARATOR: Comparator<ImplantType> =
    compareBy { PIRATE_IMPLANT_GRADES.indexOf(it.name.substringBefore(' ')).takeIf { index -> index >= 0 } }
