package eve.data.utils


/**
 * An immutable value for each constant of an enum, indexed by the constant's ordinal.
 */
class ValueByEnum<out K: Enum<*>, out V>(valueByOrdinal: Array<out V>) {

    /**
     * The values, in the order of the enum's constants.
     */
    val values: List<V> = valueByOrdinal.toList()

    /**
     * This relies on one value per constant, in ordinal order. A shorter array throws
     * IndexOutOfBoundsException for the later constants.
     */
    operator fun get(key: @UnsafeVariance K): V = values[key.ordinal]

    override fun toString() = values.toString()

}


/**
 * Returns a [ValueByEnum] with the value computed by [value] for each constant, in declaration order.
 */
inline fun <reified K: Enum<K>, reified V> valueByEnum(value: (K) -> V): ValueByEnum<K, V> =
    ValueByEnum(enumValues<K>().map(value).toTypedArray())
