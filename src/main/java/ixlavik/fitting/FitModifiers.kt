/*
 * Builds, for one fit, an index from each affected item and attribute to the list of modifiers
 * acting on it. FitModifiers wraps a fresh IndexBuilder in derivedStateOf, so the index is rebuilt
 * whenever snapshot state read during the build changes. The build has three passes. It first
 * applies the active non-targeted effects of the fit's own items, then calls addWarfareBuffs, then
 * applies the targeted effects of modules and drones from other fits and from the auxiliary fit.
 * Data-driven modifiers are routed by targets(), and effects named in CODED_EFFECTS also run code
 * that adds modifiers through add. Magnitudes are stored as lambdas and evaluated only when read.
 */
package ixlavik.fitting

import androidx.compose.runtime.derivedStateOf
import eve.data.Attribute
import eve.data.AttributeModifier
import eve.data.AttributeModifier.Domain
import eve.data.AttributeModifier.Function
import eve.data.AttributeModifier.Operation
import eve.data.DamageType
import eve.data.Effect


/**
 * The modifiers of the attributes of a fit's items: of its own items by their states, and of the modules and drones
 * of the other fits that affect it and of its auxiliary fit. Recomputed when what it depends on changes.
 */
internal class FitModifiers(private val fit: Fit) {

    /**
     * A new IndexBuilder is made on each recomputation, so nothing from a previous build survives
     * into the next.
     */
    private val index = derivedStateOf { IndexBuilder(fit).build() }

    val all: Map<FitItem, Map<Attribute<*>, List<Modifier>>> get() = index.value

    /**
     * An item or attribute with no modifiers yields an empty list, never null.
     */
    operator fun get(item: FitItem, attribute: Attribute<*>): List<Modifier> = index.value[item]?.get(attribute).orEmpty()

}


/**
 * Meant to be used for a single build. The index it fills is the map that build returns.
 */
internal class IndexBuilder(val fit: Fit) {

    /**
     * Lists keep insertion order, so the modifiers for an attribute appear in the order the passes
     * added them.
     */
    private val index = HashMap<FitItem, HashMap<Attribute<*>, MutableList<Modifier>>>()

    private val modules = fit.modules.all

    /**
     * Only modules with a loaded charge contribute one.
     */
    private val charges = modules.mapNotNull { it.loadedCharge }

    /**
     * The items located in the ship (and so in the character's location).
     */
    val shipItems: List<FitItem> = modules + charges + fit.subsystemByKind.values

    /**
     * The items owned by the character.
     */
    val ownedItems: List<FitItem> = modules + charges + fit.drones.fitted

    fun build(): Map<FitItem, Map<Attribute<*>, List<Modifier>>> {
        // Covers every item of this fit whose own effects can modify something, including skills,
        // implants, boosters and the tactical mode.
        val localItems = listOf(fit.ship) + fit.skills + modules + charges + fit.drones.fitted + fit.implants.fitted +
            fit.boosters.fitted + fit.subsystemByKind.values + listOfNotNull(fit.tacticalMode)
        for (item in localItems) {
            for (effect in item.effects) {
                // Targeted effects are skipped here; they take part only when some other fit's
                // builder treats this fit's items as remote sources. Inactive effects are skipped
                // too.
                if ((effect.category == Effect.Category.TARGET) || !item.isEffectActive(effect)) continue
                apply(item, effect, onTarget = false)
            }
        }

        // Pairs each module and drone group of every source fit with the filter for its effect
        // kind. A fit listed twice contributes its items twice.
        fun remoteSources(effects: List<RemoteEffect>, isApplied: (Effect) -> Boolean) = effects.flatMap { effect ->
            (effect.source.modules.all + effect.source.drones.fitted).map { it to isApplied }
        }
        val auxiliaryFit = fit.auxiliaryFit
        // Hostile sources pass only offensive effects and friendly sources only assistive ones.
        // Items on the auxiliary fit pass every effect, since they exist only to affect this fit.
        val remoteSources = remoteSources(fit.hostileEffects) { it.isOffensive } +
            remoteSources(fit.friendlyEffects) { it.isAssistive } +
            (auxiliaryFit?.let { it.modules.all + it.drones.fitted }.orEmpty()).map { it to { _: Effect -> true } }
        addWarfareBuffs()
        for ((item, isApplied) in remoteSources) {
            for (effect in item.effects) {
                // The reverse of the local pass: only targeted, filtered, active effects are
                // applied.
                if ((effect.category != Effect.Category.TARGET) || !isApplied(effect) || !item.isEffectActive(effect)) continue
                // Each drone in a group applies the effect separately. For example, a group of
                // size 3 adds three modifiers per targeted modifier.
                repeat(if (item is DroneGroup) item.size else 1) {
                    apply(item, effect, onTarget = true)
                }
            }
        }
        return index
    }

    /**
     * Adds the modifiers of [item]'s [effect]: those on its target if [onTarget], else the others.
     */
    private fun apply(item: FitItem, effect: Effect, onTarget: Boolean) {
        for (modifier in effect.modifiers) {
            // A TARGET-domain modifier is added only in the onTarget pass, and every other domain
            // only in the local pass.
            if ((modifier.domain == Domain.TARGET) != onTarget) continue
            for (target in targets(item, modifier)) add(target, modifier.modifiedAttribute, item, modifier.operation, modifier.modifyingAttribute)
        }
        // Coded effects run in both passes and are not told which pass it is; they pick their
        // targets from this builder's fit.
        CODED_EFFECTS[effect.name]?.invoke(this, item)
    }

    /**
     * The items of this fit the modifier of [source]'s effect modifies.
     */
    private fun targets(source: FitItem, modifier: AttributeModifier): List<FitItem> {
        val domainItem = when (modifier.domain) {
            Domain.ITEM -> source
            // TARGET resolves to this fit's ship because, when onTarget is set, this fit is the
            // one being targeted.
            Domain.SHIP, Domain.TARGET -> fit.ship
            Domain.CHARACTER -> fit.character
            Domain.OTHER -> source.other
            Domain.STRUCTURE -> null
        } ?: return emptyList()
        // For the ship or character, the located items are everything in shipItems; for any other
        // domain item, they are just its other, if any.
        val located = if ((domainItem is Ship) || (domainItem is Fit.Character)) shipItems else listOfNotNull(domainItem.other)
        return when (modifier.function) {
            Function.ITEM -> listOf(domainItem)
            Function.LOCATION -> located
            Function.LOCATION_GROUP -> located.filter { it.itemType?.groupId == modifier.groupId }
            Function.LOCATION_REQUIRED_SKILL -> located.filter { it.requiresSkill(modifier.skillTypeId) }
            // Ignores the domain and selects from every owned item requiring the skill.
            Function.OWNER_REQUIRED_SKILL -> ownedItems.filter { it.requiresSkill(modifier.skillTypeId) }
        }
    }

    /**
     * The magnitude lambda is kept unevaluated, so the modifier reflects the source's value at the
     * time it is read.
     */
    fun add(target: FitItem, attribute: Attribute<*>, source: FitItem, operation: Operation, magnitude: () -> Double) {
        // Penalized only when all three hold: the operation is penalizable, the attribute isn't
        // stackable, and the source isn't exempt.
        val isPenalized = (operation in PENALIZABLE_OPERATIONS) && !attribute.isStackable && !source.isPenaltyExempt
        index.getOrPut(target) { HashMap() }.getOrPut(attribute) { mutableListOf() }
            .add(Modifier(source, operation, isPenalized, magnitude))
    }

    /**
     * Reads the source's property of the modifying attribute as a Double each time the magnitude
     * is evaluated.
     */
    fun add(target: FitItem, attribute: Attribute<*>, source: FitItem, operation: Operation, modifyingAttribute: Attribute<*>) =
        add(target, attribute, source, operation) { source.property(modifyingAttribute).doubleValue }

    /**
     * Modifies the named attribute of [target] by the named attribute of [source]; nothing if the data lacks either.
     */
    fun add(target: FitItem, attributeName: String, source: FitItem, operation: Operation, modifyingAttributeName: String) {
        val attributes = fit.eveData.attributes
        add(target, attributes[attributeName] ?: return, source, operation, attributes[modifyingAttributeName] ?: return)
    }

}


/**
 * What a coded effect modifies: the named attribute of the items [targets] selects, by the named attribute of the
 * item with the effect.
 */
private class CodedModifier(
    val targets: IndexBuilder.(source: FitItem) -> List<FitItem>,
    val attribute: String,
    val modifyingAttribute: String,
    val operation: Operation = Operation.ADD_PERCENT
)

private const val GUNNERY_SKILL_ID = 3300
private const val MISSILE_LAUNCHER_OPERATION_SKILL_ID = 3319

private val SHIP: IndexBuilder.(FitItem) -> List<FitItem> = { listOf(fit.ship) }
/**
 * Turrets are taken from ship items; missiles are taken from owned charges. The `is` checks keep
 * each selector to one kind of item.
 */
private val TURRETS: IndexBuilder.(FitItem) -> List<FitItem> = { shipItems.filter { it is Module && it.requiresSkill(GUNNERY_SKILL_ID) } }
private val MISSILES: IndexBuilder.(FitItem) -> List<FitItem> =
    { ownedItems.filter { it is Charge && it.requiresSkill(MISSILE_LAUNCHER_OPERATION_SKILL_ID) } }
/**
 * The SKILL_ selectors treat the source item as a skill. They select owned modules, charges or
 * drone groups requiring the source's type id.
 */
private val SKILL_MODULES: IndexBuilder.(FitItem) -> List<FitItem> =
    { skill -> ownedItems.filter { it is Module && it.requiresSkill(skill.itemType?.itemId) } }
private val SKILL_CHARGES: IndexBuilder.(FitItem) -> List<FitItem> =
    { skill -> ownedItems.filter { it is Charge && it.requiresSkill(skill.itemType?.itemId) } }
private val SKILL_DRONES: IndexBuilder.(FitItem) -> List<FitItem> =
    { skill -> ownedItems.filter { it is DroneGroup && it.requiresSkill(skill.itemType?.itemId) } }

/**
 * Shared by several effect names below, including the NPC weapon disruptor, which combines it with
 * MISSILE_DISRUPTION.
 */
private val TURRET_DISRUPTION = listOf(
    CodedModifier(TURRETS, "maxRange", "maxRangeBonus"),
    CodedModifier(TURRETS, "falloff", "falloffBonus"),
    CodedModifier(TURRETS, "trackingSpeed", "trackingSpeedBonus")
)

private val MISSILE_DISRUPTION = listOf(
    CodedModifier(MISSILES, "maxVelocity", "missileVelocityBonus"),
    CodedModifier(MISSILES, "explosionDelay", "explosionDelayBonus"),
    CodedModifier(MISSILES, "aoeVelocity", "aoeVelocityBonus"),
    CodedModifier(MISSILES, "aoeCloudSize", "aoeCloudSizeBonus")
)

private val SENSOR_DAMPENING = listOf(
    CodedModifier(SHIP, "maxTargetRange", "maxTargetRangeBonus"),
    CodedModifier(SHIP, "scanResolution", "scanResolutionBonus")
)

private val WEBIFICATION = listOf(CodedModifier(SHIP, "maxVelocity", "speedFactor"))

private val TARGET_PAINTING = listOf(CodedModifier(SHIP, "signatureRadius", "signatureRadiusBonus"))

/**
 * The attribute name comes from the enum name, e.g. EM gives "emDamage" and THERMAL gives
 * "thermalDamage".
 */
private fun missileDamageBonus(damageType: DamageType) =
    listOf(CodedModifier(SKILL_CHARGES, "${damageType.name.lowercase()}Damage", "damageMultiplierBonus"))

/**
 * The modifiers of the effects whose behaviour EVE implements in code rather than in the data, for the values the
 * program shows, by effect name. Targeted ones modify the fit they're applied to.
 */
private val CODED_MODIFIERS: Map<String, List<CodedModifier>> = mapOf(
    "slotModifier" to listOf(
        CodedModifier(SHIP, "hiSlots", "hiSlotModifier", Operation.ADD),
        CodedModifier(SHIP, "medSlots", "medSlotModifier", Operation.ADD),
        CodedModifier(SHIP, "lowSlots", "lowSlotModifier", Operation.ADD)
    ),
    "hardPointModifierEffect" to listOf(
        CodedModifier(SHIP, "turretSlotsLeft", "turretHardPointModifier", Operation.ADD),
        CodedModifier(SHIP, "launcherSlotsLeft", "launcherHardPointModifier", Operation.ADD)
    ),
    "missileEMDmgBonus" to missileDamageBonus(DamageType.EM),
    "missileThermalDmgBonus" to missileDamageBonus(DamageType.THERMAL),
    "missileKineticDmgBonus2" to missileDamageBonus(DamageType.KINETIC),
    "missileExplosiveDmgBonus" to missileDamageBonus(DamageType.EXPLOSIVE),
    "droneDmgBonus" to listOf(CodedModifier(SKILL_DRONES, "damageMultiplier", "damageMultiplierBonus")),
    "selfRof" to listOf(CodedModifier(SKILL_MODULES, "speed", "rofBonus")),
    "cloakingTargetingDelayBonusPostPercentCloakingTargetingDelayBonusForShipModulesRequiringCloaking" to
        listOf(CodedModifier(SKILL_MODULES, "cloakingTargetingDelay", "cloakingTargetingDelayBonus")),
    "adaptiveArmorHardener" to DamageType.entries.map {
        // For example, THERMAL gives "armorThermalDamageResonance". The same name serves as the
        // modifying attribute, so the ship's resonance is multiplied by the hardener's own value
        // of it.
        val resonance = "armor${it.name.lowercase().replaceFirstChar(Char::uppercase)}DamageResonance"
        CodedModifier(SHIP, resonance, resonance, Operation.POST_MULTIPLY)
    },
    "remoteWebifierFalloff" to WEBIFICATION,
    "remoteWebifierEntity" to WEBIFICATION,
    "remoteTargetPaintFalloff" to TARGET_PAINTING,
    "remoteTargetPaintEntity" to TARGET_PAINTING,
    "remoteSensorDampFalloff" to SENSOR_DAMPENING,
    "remoteSensorDampEntity" to SENSOR_DAMPENING,
    "remoteSensorBoostFalloff" to SENSOR_DAMPENING + listOf("Radar", "Ladar", "Magnetometric", "Gravimetric").map {
        // For example, "Radar" modifies "scanRadarStrength" by "scanRadarStrengthPercent", using
        // the default ADD_PERCENT operation.
        CodedModifier(SHIP, "scan${it}Strength", "scan${it}StrengthPercent")
    },
    "shipModuleTrackingDisruptor" to TURRET_DISRUPTION,
    "shipModuleRemoteTrackingComputer" to TURRET_DISRUPTION,
    "shipModuleGuidanceDisruptor" to MISSILE_DISRUPTION,
    "npcEntityWeaponDisruptor" to TURRET_DISRUPTION + MISSILE_DISRUPTION
)

/**
 * A propulsion module adds its mass to the ship, and boosts the ship's velocity by its speed factor times its thrust
 * over the ship's mass; a microwarpdrive also blooms the ship's signature radius.
 */
private val PROPULSION: IndexBuilder.(FitItem) -> Unit = { module ->
    val ship = fit.ship
    add(ship, "mass", module, Operation.ADD, "massAddition")
    add(ship, ship.attribute("maxVelocity"), module, Operation.ADD_PERCENT) {
        // For example, a speedFactor of 500 and a speedBoostFactor of 1,500,000 on a ship of mass
        // 10,000,000 give 500 × 1,500,000 / 10,000,000 = 75, i.e. +75% velocity. The mass is read
        // when the lambda runs, not when the modifier is added.
        module.value("speedFactor") * module.value("speedBoostFactor") / ship.value("mass")
    }
}

/**
 * Adds everything PROPULSION adds, then the signature radius bonus.
 */
private val MICROWARPDRIVE: IndexBuilder.(FitItem) -> Unit = { module ->
    PROPULSION(module)
    add(fit.ship, "signatureRadius", module, Operation.ADD_PERCENT, "signatureRadiusBonus")
}

/**
 * Turns a table of coded modifiers into a function run with the builder as receiver. Each
 * modifier's selector is evaluated against the source item.
 */
private fun codedEffect(modifiers: List<CodedModifier>): IndexBuilder.(FitItem) -> Unit = { source ->
    for (modifier in modifiers) {
        for (target in modifier.targets(this, source)) {
            add(target, modifier.attribute, source, modifier.operation, modifier.modifyingAttribute)
        }
    }
}

/**
 * apply looks up effects by name in this combined map. The two propulsion entries add code that
 * CODED_MODIFIERS cannot express, because their magnitude is computed from several attributes.
 */
private val CODED_EFFECTS: Map<String, IndexBuilder.(FitItem) -> Unit> =
    CODED_MODIFIERS.mapValues { (_, modifiers) -> codedEffect(modifiers) } +
        mapOf("moduleBonusAfterburner" to PROPULSION, "moduleBonusMicrowarpdrive" to MICROWARPDRIVE)
