/*
 * Invoked with a ModificationScope, it calls setSkillSet on the fit with the stored engine
 * SkillSet inside that scope.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.SkillSet

internal class SetFitSkillSetLambda(private val fit: Fit, private val skillSet: SkillSet) :
    (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) = with(modify) { fit.setSkillSet(skillSet) }
}
