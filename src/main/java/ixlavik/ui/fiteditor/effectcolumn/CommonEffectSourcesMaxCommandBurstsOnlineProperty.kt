package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import eve.data.typeid.isCommandBurst

import ixlavik.IxlavikContext
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

// The first command burst module whose max-group-online property is among the affected ones
internal val CommonEffectSourcesMaxCommandBurstsOnlineProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit, affectedProperties ->
    fit.modules.all.firstNotNullOfOrNull { module ->
        val property = if (IxlavikContext.eveData.isCommandBurst(module.type)) module.maxGroupOnline else null
        // Modules that are not command bursts give null and are skipped. The first online property
        // found in the affected set is returned, and the result is null when none match.
        property?.takeIf { it in affectedProperties }
    }
}
