/*
 * Gives the fit's shield defense, as a function object.
 */
package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Fit

internal object CommonEffectSourcesShieldDefense : Function1<Fit, Fit.Defense> {
    override fun invoke(fit: Fit): Fit.Defense = fit.defenses.shield
}
