/*
 * Formats a signature radius through asSignatureRadius, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSignatureRadius

internal object CommonEffectSourcesSignatureRadiusFormat : Function2<Double, Boolean, String> {
    override fun invoke(value: Double, withSign: Boolean): String = value.asSignatureRadius(withSign = withSign)
}
