/*
 * Renders the value with plain Double.toString, so 0.5 becomes "0.5"; explicitSign is not read.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal object CommonEffectSourcesTargetPainterEffectivenessFormat : (Double, Boolean) -> String {

    override fun invoke(value: Double, explicitSign: Boolean): String {
        return value.toString()
    }
}
