package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

/**
 * A composable that resolves the shield HP property if any property in [propertySelectors]
 * is affected.
 *
 * Returns the shield HP property if, for at least one selector, some module of the fit has its
 * selected property in [affectedProperties], or null otherwise.
 *
 * @param propertySelectors Selector functions applied to [Module] to retrieve affected properties.
 */
internal class ShieldHpIfAnyEffectPresent(
	private vararg val propertySelectors: (Module) -> AttributeProperty<*>?
) {

	/**
	 * Both searches stop early: any at the first matching selector, firstNotNullOfOrNull at the
	 * first affected module. With no selectors, the result is always null.
	 */
	@Composable
	operator fun invoke(
		fit: Fit,
		affectedProperties: Set<AttributeProperty<*>>
	): AttributeProperty<*>? {
		// Adjusts the shield HP only if any of the properties are affected
		val anyPropertiesAffected = propertySelectors.any { selectProperty ->
			fit.modules.all.firstNotNullOfOrNull { module ->
				selectProperty(module)?.takeIf { it in affectedProperties }
			} != null
		}

		return if (anyPropertiesAffected) {
			// Returns the fit's shield HP, not any module's property.
			fit.defenses.shield.hp
		} else {
			null // Shield is not affected by the effect
		}
	}
}
