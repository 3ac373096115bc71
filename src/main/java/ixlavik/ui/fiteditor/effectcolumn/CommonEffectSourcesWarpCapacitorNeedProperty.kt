/*
 * Supplies the ship's warp capacitor need as the property whose effect is shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesWarpCapacitorNeedProperty: @Composable (Fit) -> AttributeProperty<*> = { fit -> fit.ship.warpCapacitorNeed }
