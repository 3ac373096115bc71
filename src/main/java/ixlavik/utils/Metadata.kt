/*
 * Holds three read-only integers: two format versions and an entry count.
 */
package ixlavik.utils

internal class Metadata(
    val storageFormatVersion: Int,
    val itemFormatVersion: Int,
    val entryCount: Int,
)
