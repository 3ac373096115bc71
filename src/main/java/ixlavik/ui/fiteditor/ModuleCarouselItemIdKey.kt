/*
 * Yields a module type's itemId as a comparable key, passed through unchanged.
 */
package ixlavik.ui.fiteditor

import eve.data.ModuleType

internal object ModuleCarouselItemIdKey : (ModuleType) -> Comparable<*>? {
    override fun invoke(moduleType: ModuleType): Comparable<*>? = moduleType.itemId
}
