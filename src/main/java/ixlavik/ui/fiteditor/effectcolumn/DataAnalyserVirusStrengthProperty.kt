/*
 * Returns the virus strength property of the first module, in fit.modules.all order, that is in
 * the affected set, or null if no module's is.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val DataAnalyserVirusStrengthProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, affectedProperties ->
        fit.modules.all.firstNotNullOfOrNull { module -> module.virusStrength.takeIf { it in affectedProperties } }
    }
