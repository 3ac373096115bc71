/*
 * Finds the first fitted module, in fit.modules.all order, whose literal duration is among the
 * affected properties; null when none is.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesScanTimeEffectProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit: Fit, affectedProperties: Set<AttributeProperty<*>> ->
    fit.modules.all
        .firstNotNullOfOrNull { item ->
            item.literalDuration.takeIf { affectedProperties.contains(it) }
        }
}
