package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge
import ixlavik.fitting.Fit

// The first missile velocity property of a loaded charge that is affected
internal val defenderMissileVelocity: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, affectedProperties ->
        with(CommonEffectSources) {
            // Same lookup as other charge sources, but over missileVelocity; null means no
            // matching charge property.
            fit.anyAffectedChargeProperty(affectedProperties, Charge::missileVelocity)
        }
    }
