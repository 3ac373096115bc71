package ixlavik.fitting

import androidx.compose.runtime.derivedStateOf
import eve.data.Attribute
import eve.data.AttributeModifier.Operation
import kotlin.math.abs
import kotlin.math.exp


/**
 * The value of one attribute of an item in a fit, as modified by everything that affects the item. The value is
 * snapshot state, so reading it in composition recomposes when it changes. An item has one property per attribute,
 * for as long as the item lives.
 */
class AttributeProperty<out T> internal constructor(
    internal val item: FitItem,
    internal val attribute: Attribute<*>
) {

    /**
     * derivedStateOf keeps the result until state it read changes, then recomputes it.
     */
    private val computedValue = derivedStateOf {
        modifiedValue(item.baseValue(attribute), attribute, item.fit.modifiers[item, attribute])
    }

    /**
     * The raw value: the pinned value, if there is one, otherwise the computed one.
     */
    internal val doubleValue: Double
        get() = item.pinnedValues[attribute] ?: computedValue.value

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = attribute.valueOf(doubleValue) as T

    override fun toString() = "$attribute of ${item.itemType}: $doubleValue"

}


/**
 * A change an item makes to a property: the value it modifies it by, how, and whether it is stacking-penalized.
 */
class AppliedEffect internal constructor(
    val magnitude: Double,
    val operation: Operation,
    val isStackingPenalized: Boolean
)


/**
 * A modification of an attribute of an item, by [source]; [magnitude] is read when the value is computed.
 */
internal class Modifier(
    val source: FitItem,
    val operation: Operation,
    val isPenalized: Boolean,
    val magnitude: () -> Double
)


/**
 * The multiplications applied in each of the two multiplicative steps; stacking penalties are counted per step.
 */
private val PRE_MULTIPLICATIONS = setOf(Operation.PRE_MULTIPLY, Operation.PRE_DIVIDE)
private val POST_MULTIPLICATIONS = setOf(Operation.POST_MULTIPLY, Operation.POST_DIVIDE, Operation.ADD_PERCENT)

/**
 * The operations whose modifiers EVE stacking-penalizes on non-stackable attributes.
 */
internal val PENALIZABLE_OPERATIONS = PRE_MULTIPLICATIONS + POST_MULTIPLICATIONS


/**
 * Applies [modifiers] to [base] as EVE does: assignments, multiplications, additions and subtractions, further
 * multiplications and assignments, in this order, with the stacking penalty on penalized multiplications.
 */
internal fun modifiedValue(base: Double, attribute: Attribute<*>, modifiers: List<Modifier>): Double {
    // Without modifiers the base value is returned as is.
    if (modifiers.isEmpty()) return base
    fun assigned(operation: Operation, value: Double): Double {
        val values = modifiers.filter { it.operation == operation }.map { it.magnitude() }
        return when {
            values.isEmpty() -> value
            // Among several assignments the best wins: the highest if high is good, else the
            // lowest.
            attribute.highIsGood -> values.max()
            else -> values.min()
        }
    }
    // Order matters: with base 10, PRE_MULTIPLY 2 and ADD 5 give 25; added first they would give
    // 30.
    var value = assigned(Operation.PRE_ASSIGN, base)
    value *= multiplier(modifiers.filter { it.operation in PRE_MULTIPLICATIONS })
    value += modifiers.filter { it.operation == Operation.ADD }.sumOf { it.magnitude() }
    value -= modifiers.filter { it.operation == Operation.SUBTRACT }.sumOf { it.magnitude() }
    value *= multiplier(modifiers.filter { it.operation in POST_MULTIPLICATIONS })
    return assigned(Operation.POST_ASSIGN, value)
}


private fun multiplier(modifiers: List<Modifier>): Double =
    multiplier(modifiers.map { AppliedEffect(it.magnitude(), it.operation, it.isPenalized) })


/**
 * The product of the multipliers of [effects]. Penalized ones are split into bonuses and penalties, each sorted
 * strongest first, and the n-th (from 0) counts with the weight e^-(n/2.67)².
 */
internal fun multiplier(effects: Collection<AppliedEffect>): Double {
    var product = 1.0
    val penalized = mutableListOf<Double>()
    for (effect in effects) {
        val magnitude = effect.magnitude
        val multiplier = when (effect.operation) {
            // Dividing by the magnitude: a magnitude of 2 gives a multiplier of 0.5.
            Operation.PRE_DIVIDE, Operation.POST_DIVIDE -> 1 / magnitude
            // A magnitude of 10 gives a multiplier of 1.1.
            Operation.ADD_PERCENT -> 1 + magnitude / 100
            else -> magnitude
        }
        // Unpenalized multipliers apply in full, whatever their number.
        if (effect.isStackingPenalized) penalized.add(multiplier) else product *= multiplier
    }
    // Bonuses (above 1) and penalties (1 or below) are penalized separately, each counting from
    // index 0.
    for (chain in penalized.partition { it > 1 }.toList()) {
        // Strongest first, measured as distance from 1, so the biggest change gets the full
        // weight.
        chain.sortedByDescending { abs(it - 1) }.forEachIndexed { index, multiplier ->
            val weight = index / 2.67
            // Two 1.1 bonuses: the first counts in full, the second with e^-0.14 ≈ 0.869, so 1.1 ×
            // 1.0869 ≈ 1.196.
            product *= 1 + (multiplier - 1) * exp(-weight * weight)
        }
    }
    return product
}
