package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Fit

/** Expose the fit-level shield defense. */
internal fun getShieldDefense(fit: Fit): Fit.Defense = fit.defenses.shield
