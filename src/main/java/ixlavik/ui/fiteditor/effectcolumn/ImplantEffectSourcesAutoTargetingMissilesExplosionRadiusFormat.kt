/*
 * Formats an auto-targeting missile explosion radius as a distance, signed on request.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal val ImplantEffectSourcesAutoTargetingMissilesExplosionRadiusFormat: (Double, Boolean) -> String = { value: Double, withSign: Boolean ->
    value.asDistance(withSign = withSign)
}
