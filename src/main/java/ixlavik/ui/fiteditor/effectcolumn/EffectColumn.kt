package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isCommandBurst
import eve.data.typeid.isCapacitorBooster
import eve.data.typeid.isShieldBoosterInclAncillary
import ixlavik.IxlavikContext
import ixlavik.fitting.AppliedEffect
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Booster
import ixlavik.fitting.Fit
import ixlavik.fitting.FitItem
import ixlavik.fitting.Implant
import ixlavik.fitting.Module
import ixlavik.fitting.Subsystem
import ixlavik.fitting.TacticalMode
import ixlavik.ui.widgets.TextAndTooltip


/**
 * The common sources of the effects an item can have on its ship and the items fitted to it, in the order they are
 * shown; the item's cell shows the first it has.
 */
private val ITEM_EFFECT_SOURCES: List<GenericDisplayedEffectSource> = with(CommonEffectSources) {
    // These come after an item's own sources and its turret sources, so those take precedence.
    // Within this list an earlier entry wins, so reordering changes what a cell shows for an item
    // with several of these effects.
    listOf(
        MAX_VELOCITY, SHIELD_HITPOINTS, ARMOR_HITPOINTS, STRUCTURE_HITPOINTS,
        MULTIPLE_SHIELD_RESISTANCES, MULTIPLE_ARMOR_RESISTANCES, MULTIPLE_STRUCTURE_RESISTANCES, SHIELD_RECHARGE_TIME,
        SIGNATURE_RADIUS,
        SHIELD_BOOST_AMOUNT, ARMOR_REPAIR_AMOUNT, SHIELD_BOOSTER_DURATION, ARMOR_REPAIRER_DURATION, STRUCTURE_REPAIRER_DURATION,
        CPU_OUTPUT, POWER_OUTPUT, CAPACITOR_CAPACITY, CAPACITOR_RECHARGE_TIME,
        TARGETING_RANGE, SCAN_RESOLUTION, SENSOR_STRENGTH, MAX_LOCKED_TARGETS,
        TURRET_OPTIMAL_RANGE, TURRET_FALLOFF, TURRET_TRACKING_SPEED,
        MISSILE_DAMAGE_MULTIPLIER, MISSILE_LAUNCHER_RATE_OF_FIRE, MISSILE_VELOCITY, MISSILE_FLIGHT_TIME,
        MISSILE_EXPLOSION_RADIUS, MISSILE_EXPLOSION_VELOCITY,
        DRONE_DAMAGE_MULTIPLIER, DRONE_SPEED, DRONE_TRACKING_SPEED, DRONE_OPTIMAL_RANGE, DRONE_FALLOFF_RANGE,
        DRONE_DURABILITY, DRONE_CONTROL_RANGE, DRONE_BANDWIDTH,
        MINING_AMOUNT, ECM_EFFECTIVENESS, PROPMOD_CAPACITOR_NEED,
        INERTIA_MODIFIER, MASS, WARP_SPEED, WARP_CAPACITOR_NEED, SPEED_LIMIT, CARGO_CAPACITY,
        ECM_RESISTANCE, ENERGY_WARFARE_RESISTANCE, WEAPON_DISRUPTION_RESISTANCE, SENSOR_DAMPENER_RESISTANCE,
        TARGET_PAINTER_RESISTANCE,
    )
}


/**
 * The sources of the effects on the damage and rate of fire of the turrets of the group the item affects first.
 */
private fun AffectingItemInfo.turretEffectSources(): List<GenericDisplayedEffectSource> {
    // The group is chosen by the first turret whose damage multiplier or cycle duration the item
    // affects, and turrets of other groups it affects are not shown. When no turret is affected,
    // there are no turret sources.
    val turret = fit.modules.all.firstOrNull { module ->
        module.type.isTurret && listOfNotNull(module.damageMultiplier, module.cycleDuration).any { it in appliedEffects }
    } ?: return emptyList()
    // Groups are tried in this order. A turret of none of them gets only the generic damage and
    // rate of fire sources, without DPS.
    val groupId = turret.type.groupId
    return with(CommonEffectSources) {
        with(IxlavikContext.eveData) {
            when {
                groupId.isProjectileWeapon ->
                    listOf(PROJECTILE_WEAPON_DPS, PROJECTILE_WEAPONS_DAMAGE, PROJECTILE_WEAPONS_RATE_OF_FIRE)
                groupId.isEnergyWeapon -> listOf(ENERGY_WEAPONS_DPS, ENERGY_WEAPONS_DAMAGE, ENERGY_WEAPONS_RATE_OF_FIRE)
                groupId.isHybridWeapon -> listOf(HYBRID_DPS, HYBRID_WEAPONS_DAMAGE, HYBRID_WEAPONS_RATE_OF_FIRE)
                groupId.isVortonProjector ->
                    listOf(VORTON_PROJECTOR_DPS, VORTON_PROJECTOR_DAMAGE, VORTON_PROJECTOR_RATE_OF_FIRE)
                groupId.isEntropicDisintegrator ->
                    listOf(ENTROPIC_DISINTEGRATOR_DPS, ENTROPIC_DISINTEGRATOR_DAMAGE, ENTROPIC_DISINTEGRATOR_RATE_OF_FIRE)
                else -> listOf(TURRET_DAMAGE, TURRET_RATE_OF_FIRE)
            }
        }
    }
}


/**
 * The effect cell of an item that shows the effects it applies: those [sources] show that it has.
 */
@Composable
private fun <T : AffectingItemInfo> T.appliedEffectsCell(sources: List<DisplayedEffectSource<T>> = emptyList()) =
    withAffectedSources(sources + turretEffectSources() + ITEM_EFFECT_SOURCES)


/**
 * The effects of the items, together; on [affectedFit], another fit they affect, if given.
 */
private fun appliedEffectsOf(items: List<FitItem>, affectedFit: Fit? = null): Map<AttributeProperty<*>, Collection<AppliedEffect>> =
    if ((items.size == 1) && (affectedFit == null))
        /**
         * With one item and no other fit, the item's own map is used as is. Otherwise the maps are
         * merged by property, so a property two items affect gets one collection holding the
         * effects of both.
         */
        items.single().appliedEffectsByTargetProperty()
    else
        items.flatMap { (if (affectedFit == null) it.appliedEffectsByTargetProperty() else it.appliedEffectsByTargetProperty(affectedFit)).entries }
            .groupBy({ it.key }, { it.value })
            .mapValues { (_, effects) -> effects.flatten() }


/**
 * The sources of the warfare buffs that [appliedEffects] give to [fit].
 */
private fun givenWarfareBuffSources(fit: Fit, appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>) =
    ModuleEffectSources.WARFARE_BUFF_EFFECTS.filter { source ->
        source.warfareBuffProperties(fit.warfareBuffs).any { (property, _) -> property in appliedEffects }
    }


/**
 * The effect cell of a module row: of its module, or of the modules (all of one type) of a multi-slot row; the
 * effect of a module of an auxiliary fit is on the fit it affects. Null when there is no effect to show.
 */
@Composable
fun displayedModuleEffect(modules: List<Module>): TextAndTooltip? {
    val eveData = IxlavikContext.eveData
    // modules must not be empty, since first() throws on an empty list. The first module stands
    // for the whole row.
    val module = modules.first()
    val moduleType = module.type
    // A module of an auxiliary fit shows its effects on the fit it affects. moduleCount is null
    // for a single module, so multi-slot values are derived only for rows of two or more.
    val moduleInfo = ModuleInfo(
        fit = module.fit.auxiliaryFitOf ?: module.fit,
        appliedEffects = appliedEffectsOf(modules),
        module = module,
        moduleCount = modules.size.takeIf { it > 1 }
    )
    val moduleSources = ModuleEffectSources
    // The first matching kind wins
    return with(eveData) {
        when {
            // This is checked first, so any module with mining info shows mining values, whatever
            // its type.
            module.miningInfo != null ->
                moduleInfo.withMergedMainSource(moduleSources.MINING_INFO, moduleSources.MINING_RESIDUE)

            moduleType.isTurret || moduleType.isLauncher ->
                moduleInfo.withMergedMainSource(moduleSources.TOTAL_DPS, secondarySources = listOf(moduleSources.TOTAL_VOLLEY))

            // Only the buffs whose properties the burst's effects reach become main sources. If
            // none are reached, the main sources are empty and only the duration remains.
            isCommandBurst(moduleType) -> {
                val givenBuffs = givenWarfareBuffSources(moduleInfo.fit, moduleInfo.appliedEffects)
                moduleInfo.withMergedMainSource(
                    *givenBuffs.toTypedArray(),
                    secondarySources = listOf(moduleSources.COMMAND_BURST_DURATION)
                )
            }

            // This also catches any module that has both uncharged and per-clip armor repair
            // values, whatever its type.
            moduleType.isArmorRepairer || ((module.unchargedArmorHpRepaired != null) && (module.armorHpRepairedPerClip != null)) ->
                moduleInfo.withMergedMainSource(
                    moduleSources.ARMOR_HP_REPAIR_RATE,
                    secondarySources = listOf(
                        moduleSources.ARMOR_EHP_REPAIR_RATE,
                        moduleSources.ARMOR_HP_REPAIRED_PER_ACTIVATION,
                        moduleSources.ARMOR_EHP_REPAIRED_PER_ACTIVATION,
                        moduleSources.ANCILLARY_REPAIRED_ARMOR_HP_PER_CLIP,
                        moduleSources.ANCILLARY_REPAIRED_ARMOR_EHP_PER_CLIP,
                        moduleSources.ARMOR_REPAIRER_ACTIVATIONS_PER_CLIP,
                        moduleSources.ARMOR_REPAIRER_TIME_PER_CLIP,
                    )
                )

            moduleType.isStructureRepairer ->
                moduleInfo.withMergedMainSource(
                    moduleSources.STRUCTURE_HP_REPAIR_RATE,
                    secondarySources = listOf(
                        moduleSources.STRUCTURE_EHP_REPAIR_RATE,
                        moduleSources.STRUCTURE_HP_REPAIRED_PER_ACTIVATION,
                        moduleSources.STRUCTURE_EHP_REPAIRED_PER_ACTIVATION,
                    )
                )

            isShieldBoosterInclAncillary(eveData, moduleType) ->
                moduleInfo.withMergedMainSource(
                    moduleSources.BOOSTED_SHIELD_HP_PER_CLIP,
                    secondarySources = listOf(
                        moduleSources.BOOSTED_SHIELD_EHP_PER_CLIP,
                        moduleSources.ANCILLARY_SHIELD_BOOSTER_ACTIVATIONS_PER_CLIP,
                        moduleSources.ANCILLARY_SHIELD_BOOSTER_TIME_PER_CLIP,
                    )
                )

            isCapacitorBooster(moduleType) -> moduleInfo.withMergedMainSource(moduleSources.CAP_BOOSTED_PER_SECOND)

            // There is one main source per sensor type.
            moduleType.isECM -> moduleInfo.withMergedMainSource(*moduleSources.ECM_STRENGTH.values.toTypedArray())

            // Scramblers are matched by group. The next branch treats a negative warp disruption
            // strength as stabilization; a null strength counts as 0 and matches neither.
            moduleType.groupId.isWarpScrambler -> moduleInfo.withMergedMainSource(moduleSources.WARP_DISRUPTION_STRENGTH)

            (module.warpDisruptionStrength?.value ?: 0) < 0 ->
                moduleInfo.withMergedMainSource(moduleSources.WARP_STABILIZATION_STRENGTH)

            moduleType.isRemoteSensorDampener -> moduleInfo.withMergedMainSource(moduleSources.TARGETING_RANGE_BONUS)

            moduleType.isWeaponDisruptor ->
                moduleInfo.withMergedMainSource(
                    moduleSources.TRACKING_SPEED_BONUS,
                    moduleSources.MISSILE_VELOCITY_BONUS,
                    moduleSources.MISSILE_FLIGHT_TIME_BONUS,
                )

            moduleType.groupId.isBaseHacker ->
                moduleInfo.withMergedMainSource(
                    moduleSources.VIRUS_COHERENCE,
                    moduleSources.VIRUS_STRENGTH,
                    moduleSources.VIRUS_ELEMENT_SLOTS,
                    moduleSources.ACCESS_DIFFICULTY_BONUS,
                )

            // Any module not matched above falls back to triage drone damage, ahead of the turret
            // and common sources.
            module.maxTractorVelocity != null -> moduleInfo.withMergedMainSource(moduleSources.TRACTOR_VELOCITY)

            else -> moduleInfo.appliedEffectsCell(listOf(moduleSources.TRIAGE_DRONE_DAMAGE))
        }
    }
}


/**
 * The effect cell of the charge row of a module row (see [displayedModuleEffect]): the values of the charge and the
 * effects it applies. Null when there is no charge, or no effect to show.
 */
@Composable
fun displayedChargeEffect(modules: List<Module>): TextAndTooltip? {
    val module = modules.first()
    // Returns from the function with null when no module of the row has a charge. The charges of
    // all modules are merged.
    val charges = modules.mapNotNull { it.loadedCharge }.ifEmpty { return null }
    // Unlike the module cell, this uses the module's own fit, not the fit an auxiliary fit
    // affects.
    val moduleInfo = ModuleInfo(
        fit = module.fit,
        appliedEffects = appliedEffectsOf(charges),
        module = module,
        moduleCount = modules.size.takeIf { it > 1 }
    )
    return moduleInfo.appliedEffectsCell(ModuleEffectSources.CHARGE_SOURCES)
}


/**
 * The effect cell of another fit in the command, hostile or friendly effects on [targetFit]: what its modules and
 * drones do to it, and the warfare buffs they give it. Null when there is no effect to show.
 */
@Composable
fun displayedRemoteFitEffect(sourceFit: Fit, targetFit: Fit): TextAndTooltip? {
    // The effects of all modules and fitted drones are taken on targetFit and merged, even when
    // there is only one item.
    val appliedEffects = appliedEffectsOf(sourceFit.modules.all + sourceFit.drones.fitted, targetFit)
    // Buffs are matched against the target fit's warfare buffs, not the source fit's.
    return AffectingItemInfo(targetFit, appliedEffects).appliedEffectsCell(givenWarfareBuffSources(targetFit, appliedEffects))
}


/**
 * The effect cell of an implant row; null when there is no effect to show.
 */
@Composable
fun displayedImplantEffect(implant: Implant): TextAndTooltip? =
    AffectingItemInfo(implant.fit, implant.appliedEffectsByTargetProperty()).appliedEffectsCell(ImplantEffectSources.ALL)


/**
 * The effect cell of a booster row; null when there is no effect to show.
 */
@Composable
fun displayedBoosterEffect(booster: Booster): TextAndTooltip? =
    AffectingItemInfo(booster.fit, booster.appliedEffectsByTargetProperty()).appliedEffectsCell()


/**
 * The effect cell of a subsystem row: its bonuses; null when it has none.
 */
@Composable
fun displayedSubsystemEffect(subsystem: Subsystem): TextAndTooltip? =
    SubsystemInfo(subsystem.fit, subsystem.appliedEffectsByTargetProperty(), subsystem)
        .withAffectedSources(SubsystemEffectSources.ALL)


/**
 * The effect cell of the tactical mode row: its bonuses; null when it has none.
 */
@Composable
fun displayedTacticalModeEffect(tacticalMode: TacticalMode): TextAndTooltip? =
    TacticalModeInfo(tacticalMode.fit, tacticalMode.appliedEffectsByTargetProperty(), tacticalMode)
        .withAffectedSources(TacticalModeEffectSources.ALL)
