/*
 * Yields a module type's metaLevel as a comparable key, substituting 0 when it is null.
 */
package ixlavik.ui.fiteditor

import eve.data.ModuleType

internal object ModuleCarouselMetaLevelKey : (ModuleType) -> Comparable<*>? {
    override fun invoke(moduleType: ModuleType): Comparable<*>? = moduleType.metaLevel ?: 0
}
