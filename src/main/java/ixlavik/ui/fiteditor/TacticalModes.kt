package ixlavik.ui.fiteditor

import eve.data.ShipType
import eve.data.TacticalModeType
import ixlavik.IxlavikContext

/**
 * The tactical mode that a new fit of [shipType] starts in; null when the ship has no tactical modes.
 */
fun initialTacticalMode(shipType: ShipType): TacticalModeType? =
    IxlavikContext.eveData.tacticalModeTypesByShipType[shipType]?.get(TacticalModeType.Kind.entries.first())
