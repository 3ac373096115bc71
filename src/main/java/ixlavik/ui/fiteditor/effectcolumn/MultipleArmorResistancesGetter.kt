package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Fit

/** Expose the fit-level armor defense. */
private fun getArmorDefense(fit: Fit): Fit.Defense = fit.defenses.armor
