package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge
import ixlavik.fitting.Fit

// The first explosion radius property of a loaded charge that is affected
internal val autoTargetingMissilesExplosionRadius: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, affectedProperties ->
        with(CommonEffectSources) {
            // anyAffectedChargeProperty is resolved through the CommonEffectSources scope; a null
            // result means no charge property is reported.
            fit.anyAffectedChargeProperty(affectedProperties, Charge::missileExplosionRadius)
        }
    }
