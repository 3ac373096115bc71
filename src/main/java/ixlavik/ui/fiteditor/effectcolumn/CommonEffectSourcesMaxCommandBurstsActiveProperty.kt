package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import eve.data.typeid.isCommandBurst

import ixlavik.IxlavikContext
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

// The first command burst module whose max-group-active property is among the affected ones
internal val CommonEffectSourcesMaxCommandBurstsActiveProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit, affectedProperties ->
    fit.modules.all.firstNotNullOfOrNull { module ->
        val property = if (IxlavikContext.eveData.isCommandBurst(module.type)) module.maxGroupActive else null
        // Modules that are not command bursts give null and are skipped. The scan stops at the
        // first match, so only one module's property is returned, and the result is null when none
        // match.
        property?.takeIf { it in affectedProperties }
    }
}
