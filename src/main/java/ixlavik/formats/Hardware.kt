/*
 * One hardware entry of a fitting: type, slot and an optional quantity.
 */
package ixlavik.formats

data class Hardware(
    val type: String,
    val slot: String,
    val quantity: Int?,
)
