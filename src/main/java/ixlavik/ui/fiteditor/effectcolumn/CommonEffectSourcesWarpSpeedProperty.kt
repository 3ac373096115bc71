/*
 * Supplies the ship's warp speed as the property whose effect is shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesWarpSpeedProperty: @Composable (Fit) -> AttributeProperty<*> = { fit -> fit.ship.warpSpeed }
