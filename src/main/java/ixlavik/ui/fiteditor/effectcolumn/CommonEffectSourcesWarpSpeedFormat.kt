/*
 * Formats a warp speed through asWarpSpeed, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asWarpSpeed

internal val CommonEffectSourcesWarpSpeedFormat: (Double, Boolean) -> String = { value, withSign -> value.asWarpSpeed(withSign = withSign) }
