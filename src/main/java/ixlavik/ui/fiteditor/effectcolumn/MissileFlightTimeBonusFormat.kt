/*
 * Formats the flight time bonus through asStandardPercentageNullIfZero, passing the cell-display
 * flag and true.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal object MissileFlightTimeBonusFormat {
  operator fun invoke(
    value: Double,
    isCellDisplay: Boolean,
  ) = value.asStandardPercentageNullIfZero(
    isCellDisplay,
    true,
  )
}
