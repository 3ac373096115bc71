package eve.data


/**
 * A dogma effect of an item type: when it applies ([category]) and the attribute modifiers it applies then.
 * Effects whose behaviour EVE does not describe with modifiers (e.g. weapons, repairers, propulsion modules)
 * have none and are known by their [name].
 */
class Effect internal constructor(
    val id: Int,
    val name: String,
    val category: Category,
    val isOffensive: Boolean,
    val isAssistive: Boolean,
    val durationAttribute: Attribute<*>?,
    val dischargeAttribute: Attribute<*>?,
    val rangeAttribute: Attribute<*>?,
    val falloffAttribute: Attribute<*>?,
    val trackingSpeedAttribute: Attribute<*>?,
    val modifiers: List<AttributeModifier>
) {

    /**
     * When an effect applies; EVE's effect categories, in the order of their ids.
     */
    enum class Category {
        /**
         * The entries follow the category id order given above, so reordering them changes which
         * id each one stands for.
         */
        PASSIVE,
        ACTIVE,
        TARGET,
        AREA,
        ONLINE,
        OVERLOAD,
        DUNGEON,
        SYSTEM
    }

    /**
     * Effects are equal by id alone, so hashing and set membership ignore every other property.
     */
    override fun equals(other: Any?) = (other is Effect) && (other.id == id)

    override fun hashCode() = id

    override fun toString() = name

}


/**
 * Modifies [modifiedAttribute] of the items selected by [domain] and [function] (and [groupId] or [skillTypeId]),
 * with the value of [modifyingAttribute] of the item that has the effect, by [operation].
 */
class AttributeModifier internal constructor(
    val domain: Domain,
    val function: Function,
    val modifiedAttribute: Attribute<*>,
    val modifyingAttribute: Attribute<*>,
    val operation: Operation,
    val groupId: Int?,
    val skillTypeId: Int?
) {

    /**
     * The item relative to which the modified items are found.
     */
    enum class Domain {
        ITEM,       // The item with the effect itself
        SHIP,       // The ship it is fitted to
        CHARACTER,  // The pilot
        OTHER,      // The module loaded with a charge, or the charge loaded into a module
        TARGET,     // The target of a targeted effect
        STRUCTURE
    }

    /**
     * Which items are modified, relative to the [domain].
     */
    enum class Function {
        ITEM,                     // The domain item itself
        LOCATION,                 // Every item located in (fitted to) the domain
        LOCATION_GROUP,           // Items located in the domain, of group [groupId]
        LOCATION_REQUIRED_SKILL,  // Items located in the domain that require skill [skillTypeId]
        OWNER_REQUIRED_SKILL      // Items owned by the domain's owner that require skill [skillTypeId]
    }

    /**
     * How the modifying value is applied; EVE applies them in this order, with dogma ids -1 to 7.
     */
    enum class Operation {
        /**
         * There are nine operations over ids -1 to 7, in order, so each ordinal is its dogma id
         * plus one: ADD has ordinal 3 and id 2.
         */
        PRE_ASSIGN,
        PRE_MULTIPLY,
        PRE_DIVIDE,
        ADD,
        SUBTRACT,
        POST_MULTIPLY,
        POST_DIVIDE,
        ADD_PERCENT,
        POST_ASSIGN
    }

}
