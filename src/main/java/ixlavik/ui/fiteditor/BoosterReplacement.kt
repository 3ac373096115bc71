package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

/**
 * Action representing swapping one booster with another.
 *
 * @param fit The fit the action is for
 *
 * @param removed A booster to remove from the fit. May be null.
 *
 * @param fitted A booster which should be fitted. May be null.
 */
internal class BoosterReplacement(fit: Fit,
                         private val removed: BoosterInfo?,
                         private val fitted: BoosterInfo?
) : FitEditingAction(fit) {
    /**
     * Removal runs before fitting so the incoming booster never coexists with the outgoing one on
     * the fit; either step is skipped when its booster is null.
     */
    override fun FittingEngine.ModificationScope.performEdit() {
        removed?.removeFrom(this, fit)

        fitted?.fitTo(this, fit)
    }

    /**
     * Revert mirrors performEdit in reverse order.
     */
    override fun FittingEngine.ModificationScope.revertEdit() {
        fitted?.removeFrom(this, fit)

        removed?.fitTo(this, fit)
    }
}
