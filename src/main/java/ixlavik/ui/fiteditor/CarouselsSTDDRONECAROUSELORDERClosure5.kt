package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object CarouselsSTDDRONECAROUSELORDERClosure5 : (DroneType) -> Comparable<*>? {
    /**
     * Item id as the last key gives a stable, deterministic tie-break.
     */
    override fun invoke(it: DroneType): Comparable<*>? = it.itemId
}
