/*
 * Computes the effect text a module contributes in the fit editor's effect column. A composable
 * extractor reads a value from the fit and module, modules below a minimum state give nothing, a
 * combiner adjusts the value when a module count is present, and a formatter turns the result into
 * text. The secondary constructor and the fromProperty factories adapt receiver-style formatters
 * and AttributeProperty sources to the primary constructor.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

/**
 * multiModuleValue must be supplied whenever a ModuleInfo can carry a module count, because
 * valueOrMissingText force-unwraps it in that case.
 */
internal class ModulePropertyEffectSource<T>(
    val value: @Composable (Fit, Module) -> T?,
    private val minModuleState: Module.State = Module.State.ACTIVE,
    description: String,
    private val multiModuleValue: ((T, Int) -> T)? = null,
    private val formatValue: (T, Boolean) -> String?,
) : DisplayedEffectSource<ModuleInfo>(description) {

    /**
     * Wraps a receiver-style formatter so it ignores the cell-display flag.
     */
    constructor(
        value: @Composable (Fit, Module) -> T?,
        minModuleState: Module.State = Module.State.ACTIVE,
        description: String,
        multiModuleValue: ((T, Int) -> T)? = null,
        formatValue: T.() -> String?,
    ) : this(
        value,
        minModuleState,
        description,
        multiModuleValue,
        { subject: T, _: Boolean -> subject.formatValue() },
    )

    @Composable
    override fun valueOrMissingText(
        fit: Fit,
        affectingItemInfo: ModuleInfo,
        isCellDisplay: Boolean,
    ): ValueOrMissing? {
        val module = affectingItemInfo.module
        val moduleCount = affectingItemInfo.moduleCount

        // Compares states by their ordering, so with the default ACTIVE any module in a lower
        // state yields no entry.
        if (module.state < minModuleState) {
            return null
        }

        val moduleValue = value(fit, module) ?: return null

        // A count of 3 calls the combiner with (value, 3); a null count means a single module,
        // whose value is used unchanged.
        val multiValue = if (moduleCount != null) {
            multiModuleValue!!(moduleValue, moduleCount)
        } else {
            moduleValue
        }

        val valueText = formatValue(multiValue, isCellDisplay)
        return valueText.valueOr(null)
    }

    companion object {
        /**
         * A null property, like a null value, makes valueOrMissingText return null.
         */
        fun <T> fromProperty(
            property: @Composable (Fit, Module) -> AttributeProperty<T>?,
            minModuleState: Module.State = Module.State.ACTIVE,
            description: String,
            multiModuleValue: ((T, Int) -> T)? = null,
            formatValue: (T, Boolean) -> String?,
        ): ModulePropertyEffectSource<T> =
            ModulePropertyEffectSource(
                value = { fit, module -> property(fit, module)?.value },
                minModuleState = minModuleState,
                description = description,
                multiModuleValue = multiModuleValue,
                formatValue = formatValue,
            )

        fun <T> fromProperty(
            property: @Composable (Fit, Module) -> AttributeProperty<T>?,
            minModuleState: Module.State = Module.State.ACTIVE,
            description: String,
            multiModuleValue: ((T, Int) -> T)? = null,
            formatValue: T.() -> String?,
        ): ModulePropertyEffectSource<T> =
            ModulePropertyEffectSource(
                value = { fit, module -> property(fit, module)?.value },
                minModuleState = minModuleState,
                description = description,
                multiModuleValue = multiModuleValue,
                formatValue = formatValue,
            )
    }
}
