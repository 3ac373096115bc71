package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDamage

/**
 * Negative amounts are still formatted, and -0.0 equals 0.0 here, so it also yields null.
 */
@Suppress("unused", "RedundantSuspendModifier")
internal object VolleyDamageFormat {

    /**
     * Only exactly 0.0 hides the value; any other amount, however small, is formatted.
     */
    operator fun invoke(
        value: Double,
        isCellDisplay: Boolean,
    ): String? = if (value != 0.0) {
        // Only show damage if module would actually do damage
        value.asDamage(isCellDisplay)
    } else {
        // Doesn't have any damage, so show nothing
        null
    }

}
