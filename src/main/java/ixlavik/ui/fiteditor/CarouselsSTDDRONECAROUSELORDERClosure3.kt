package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object CarouselsSTDDRONECAROUSELORDERClosure3 : (DroneType) -> Comparable<*>? {
    /**
     * Boolean key: drones without Augmented in their name sort first.
     */
    override fun invoke(it: DroneType): Comparable<*>? =
        it.name.contains("Augmented")
}
