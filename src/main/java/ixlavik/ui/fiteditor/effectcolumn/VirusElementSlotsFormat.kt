/*
 * Shows the integer element slot count as plain digits via toString.
 */
package ixlavik.ui.fiteditor.effectcolumn

@Suppress("unused", "RedundantSuspendModifier")
internal object VirusElementSlotsFormat {

    operator fun invoke(value: Int): String? = value.toString()

}
