package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Fit

/** Expose the fit-level armor defense. */
internal fun getArmorDefense(fit: Fit): Fit.Defense = fit.defenses.armor
