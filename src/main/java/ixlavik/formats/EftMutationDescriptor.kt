/*
 * Renders a mutated item as three lines: the base type name, the two-space-indented mutaplasmid
 * name, and the indented attribute list.
 */
package ixlavik.formats

import eve.data.toDecimalWithSignificantDigitsAtMost

class EftMutationDescriptor(
    val baseTypeName: String,
    val mutaplasmidName: String,
    val attributeNamesAndValues: List<Pair<String, Double>>
) {
    override fun toString() = buildString {
        append(baseTypeName)
        append('\n')
        append("  ")
        append(mutaplasmidName)
        append('\n')
        append("  ")

        // Each pair prints as name then value, comma-separated, with values capped at five
        // significant digits; no trailing newline follows.
        attributeNamesAndValues.joinToString(separator = ", ") { (attrName, value) ->
            "$attrName ${value.toDecimalWithSignificantDigitsAtMost(5)}"
        }.let(::append)
    }
}
