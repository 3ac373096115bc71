/*
 * Returns the missile flight time property of the first module, in list order, whose loaded charge
 * has one that is in the affected set, or null if none qualifies.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

@Composable
internal fun getProbeScanTimeProperty(
    fit: Fit,
    affectedProperties: Set<AttributeProperty<*>>,
): AttributeProperty<*>? {
    // Looks up the loaded charges' missile flight time property.
    return fit.modules.all.firstNotNullOfOrNull { module ->
        val charge = module.loadedCharge ?: return@firstNotNullOfOrNull null
        val flightTime = charge.missileFlightTime ?: return@firstNotNullOfOrNull null
        // A property outside affectedProperties yields null, so the search continues with the next
        // module.
        if (flightTime in affectedProperties) flightTime else null
    }
}
