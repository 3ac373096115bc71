/*
 * Assigns one engine skill set to every listed engine fit, within the engine modification scope it
 * is invoked with.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.SkillSet

internal class SetSkillSetLambda(private val engineFits: List<Fit>, private val engineSkillSet: SkillSet) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(modify: FittingEngine.ModificationScope) {
        for (engineFit in engineFits) {
            with(modify) { engineFit.setSkillSet(engineSkillSet) }
        }
    }
}
