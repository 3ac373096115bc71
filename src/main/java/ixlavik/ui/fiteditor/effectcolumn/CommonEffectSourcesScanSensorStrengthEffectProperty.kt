package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Only modules with a loaded charge count; a scan sensor strength on the module itself is never
 * returned.
 */
internal val CommonEffectSourcesScanSensorStrengthEffectProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit: Fit, affectedProperties: Set<AttributeProperty<*>> ->
    // The first loaded charge whose base scan sensor strength is among the affected properties
    fit.modules.all
        .firstNotNullOfOrNull { item ->
            val charge = item.loadedCharge ?: return@firstNotNullOfOrNull null
            // A charge without this property yields null, so the search moves on; the whole result
            // is null when no module matches.
            val property = charge.baseScanSensorStrength ?: return@firstNotNullOfOrNull null
            // An unaffected property also gives null, so later modules are still tried.
            property.takeIf { affectedProperties.contains(it) }
        }
}
