/*
 * Composable getter that returns the given module's virusStrength attribute property, typed as a
 * nullable Double-valued property.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Suppress("unused", "RedundantSuspendModifier")
internal object VirusStrengthProperty {

    @Composable
    operator fun invoke(
        fit: Fit,
        module: Module,
    ): AttributeProperty<Double>? = module.virusStrength

}
