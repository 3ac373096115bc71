/*
 * Formats a drone count as a plain number, and the units flag has no effect.
 */
package ixlavik.ui.fiteditor

internal object DroneCountTitle : (Int, Boolean) -> String {

    override fun invoke(value: Int, withUnits: Boolean): String = value.toString()

}
