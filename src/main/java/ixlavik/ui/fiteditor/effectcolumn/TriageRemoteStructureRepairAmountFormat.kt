/*
 * Formats a remote structure repair amount as hitpoints and leaves the sign choice to the caller.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

@Suppress("unused", "RedundantSuspendModifier")
internal object TriageRemoteStructureRepairAmountFormat {

    operator fun invoke(
        value: Double,
        withSign: Boolean,
    ): String = value.asHitPoints(withSign = withSign)

}
