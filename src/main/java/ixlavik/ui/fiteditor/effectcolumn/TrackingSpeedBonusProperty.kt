/*
 * Composable lookup that gives the effect column the module's tracking speed bonus attribute. The
 * result may be null, and the fit argument is not read.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object TrackingSpeedBonusProperty : @Composable (Fit, Module) -> AttributeProperty<Double?>? {

    @Composable
    override fun invoke(fit: Fit, module: Module): AttributeProperty<Double?>? {
        return module.trackingSpeedBonus
    }
}
