/*
 * Formats virus strength via toDecimalWithPrecisionAtMost, with 1 as the precision limit.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.toDecimalWithPrecisionAtMost

@Suppress("unused", "RedundantSuspendModifier")
internal object VirusStrengthFormat {

    operator fun invoke(value: Double): String? = value.toDecimalWithPrecisionAtMost(1)

}
