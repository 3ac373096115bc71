package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object CarouselsSTDDRONECAROUSELORDERClosure4 : (DroneType) -> Comparable<*>? {
    /**
     * Sort key is the drone's primary damage type, compared by its own ordering.
     */
    override fun invoke(it: DroneType): Comparable<*>? =
        it.primaryDamageType
}
