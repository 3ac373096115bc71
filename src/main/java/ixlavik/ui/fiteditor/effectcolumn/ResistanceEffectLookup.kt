/*
 * Picks the resonance property for one damage type from the defense that the given function
 * selects from a fit.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.DamageType
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

class ResistanceEffectLookup(
    private val defense: (Fit) -> Fit.Defense,
    private val damageType: DamageType,
) {
    @Composable
    operator fun invoke(fit: Fit): AttributeProperty<*> {
        // Only the fit changes between calls; the defense selector and damage type are fixed when
        // the lookup is built.
        return defense(fit).resonances[damageType]
    }
}
