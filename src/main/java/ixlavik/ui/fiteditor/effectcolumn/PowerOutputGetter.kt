package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/** Expose total power output property from the fit. */
@Composable
internal fun getPowerOutput(fit: Fit): AttributeProperty<*> = fit.fitting.power.totalProperty
