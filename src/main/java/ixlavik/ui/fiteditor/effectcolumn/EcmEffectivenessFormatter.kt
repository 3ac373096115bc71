/*
 * Formats an ECM effectiveness value as a sensor strength, passing withSign through.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

internal object EcmEffectivenessFormatter {
    operator fun invoke(
        value: Double,
        withSign: Boolean,
    ) = value.asSensorStrength(withSign = withSign)
}
