package ixlavik.ui.fiteditor.effectcolumn

import ixlavik.fitting.Fit

/** Expose the fit-level structure defense. */
internal fun getStructureDefense(fit: Fit): Fit.Defense = fit.defenses.structure
