/*
 * Finds the first drone group in fit.drones.fitted whose damage multiplier is among the affected
 * properties; null when none is.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Groups without a damage multiplier are skipped.
 */
internal val CommonEffectSourcesSentryDamageProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit: Fit, affectedProperties: Set<AttributeProperty<*>> ->
    fit.drones.fitted
        .firstNotNullOfOrNull { item ->
            val property = item.damageMultiplier ?: return@firstNotNullOfOrNull null
            property.takeIf { affectedProperties.contains(it) }
        }
}
