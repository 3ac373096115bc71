package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/** Find missile flight time from charges with that effect. */
@Composable
private fun getMissileFlightTime(
    fit: Fit,
    affectedProperties: Set<AttributeProperty<*>>,
): AttributeProperty<*>? {
    // First loaded charge whose flight time is among the affected properties.
    return fit.modules.all.firstNotNullOfOrNull { module ->
        val charge = module.loadedCharge ?: return@firstNotNullOfOrNull null
        // Charges without flight time are skipped; the search continues.
        val flightTime = charge.missileFlightTime ?: return@firstNotNullOfOrNull null
        // Module order decides which match wins; none matching gives null.
        if (flightTime in affectedProperties) flightTime else null
    }
}
