/*
 * Builds a dialog that suggests cargo items for a fit and works out how many of each to carry for
 * a battle of a given length in minutes. The candidate items are collected once from the fit's
 * modules, boosters and implants. A per-item state map records whether each item is included,
 * skipped or hidden. The category checkboxes and the item rows both write to that map. On confirm,
 * the included items are sorted, their amounts are computed from the fit's module cycle and reload
 * times, and the result is handed to onPack. The valid duration is also saved back to the
 * settings.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp
import compose.widgets.AppendSuffixTransformation
import compose.widgets.LazyColumnExt
import eve.data.BoosterType
import eve.data.ChargeType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ImplantType
import eve.data.ItemSize
import eve.data.ModuleSlotType
import eve.data.toDecimalWithPrecisionAtMost
import eve.data.typeid.isAutoTargetingMissile
import eve.data.typeid.isEmpireNavyFactionItem
import eve.data.typeid.isFaction
import eve.data.typeid.isLowTierPirateFactionItem
import eve.data.typeid.isTech1
import eve.data.typeid.isTech2
import eve.data.typeid.isCapBooster as isChargeCapBooster
import eve.data.typeid.isCommandBurstCharge as isChargeCommandBurst
import eve.data.typeid.isScannerProbe as isChargeScannerProbe
import eve.data.typeid.isNaniteRepairPaste as isChargeNaniteRepairPaste
import eve.data.typeid.isBomb as isChargeBomb
import eve.data.typeid.naniteRepairPaste
import eve.data.typeid.isHybridWeapon
import eve.data.typeid.isCapacitorBooster
import eve.data.typeid.isAncillaryShieldBooster
import kotlin.Pair
import kotlin.comparisons.compareBy
import kotlin.comparisons.then
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.fitting.SkillSet
import ixlavik.fitting.crystalLifeExpectancyCycles
import ixlavik.fitting.maxLoadedChargeAmount
import ixlavik.ui.OutlinedTextField
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.CheckboxedRow
import ixlavik.ui.widgets.InnerDialog
import ixlavik.ui.widgets.SwitchWithText
import ixlavik.utils.addNotNull

@Composable
fun PackForBattleDialog(fit: Fit, onDismiss: () -> Unit, onPack: (Collection<Pair<EveItemType, Int>>, Boolean) -> Unit) {
	// Remembered without keys, so the suggestions are computed once per dialog and do not follow
	// later changes to the fit.
	val allSuggestedItems = remember { suggestedCargoItems(fit) }

	// Every suggestion starts as INCLUDE, which matches the category checkboxes that all start
	// checked; a state map makes row and category writes recompose the list.
	val stateByItem = remember {
		allSuggestedItems
			.map { it to SuggestedItemState.INCLUDE }
			.toMutableStateMap()
	}

	// Together with a valid duration, this decides whether the confirm button is enabled, so the
	// dialog cannot pack an empty selection.
	val anyItemsIncluded = remember {
		derivedStateOf {
			stateByItem.values.any { it == SuggestedItemState.INCLUDE }
		}
	}

	val durationText = remember {
		// The setting is stored in milliseconds, and shown in minutes, so a stored 90000 shows as "1.5".
		mutableStateOf((IxlavikContext.settings.cargoPackingDialogBattleDuration / 60000.0).toDecimalWithPrecisionAtMost(2))
	}

	// Accepts 0.25 to 1440 minutes; unparsable or out-of-range text yields null, which flags the
	// field as an error and disables confirm. For example "1.5" gives 90000 ms, and the largest
	// value, 86,400,000 ms, still fits in an Int.
	val durationMillis = remember {
		derivedStateOf {
			durationText.value
				.toDoubleOrNull()
				?.takeIf { it in 0.25..24.0 * 60 }
				?.toDuration(DurationUnit.MINUTES)
				?.inWholeMilliseconds
				?.toInt()
		}
	}

	// Passed unchanged to onPack as its Boolean argument.
	val completeToAmount = remember { mutableStateOf(true) }

	InnerDialog(
		"Pack Cargohold for Battle",
		"Add to Cargo",
		"Close",
		remember(durationMillis, stateByItem, onPack, fit, completeToAmount) {
			{
				// A null duration makes the click do nothing. A valid one is written to the
				// settings before the amounts are computed, so the next dialog opens with it.
				durationMillis.value?.let { durationMillis ->
					IxlavikContext.settings.cargoPackingDialogBattleDuration = durationMillis

					// Both SKIP and HIDE leave an item out.
					val items = stateByItem.mapNotNull { if (it.value == SuggestedItemState.INCLUDE) it.key else null }

					// The sort fixes the order of the pairs handed to onPack, matching the order
					// the rows are shown in.
					val amountsByItem = computeChargeAmounts(fit, durationMillis, items.sortedWith(SuggestedItemComparator))

					onPack(amountsByItem, completeToAmount.value)
				}
			}
		},
		onDismiss,
		durationMillis.value != null && anyItemsIncluded.value
	) {
		Column(Modifier.size(380.dp, 480.dp)) {
			val textColor = LocalContentColor.current
			// Remembered without a key, so the suffix keeps the content colour from the first
			// composition.
			val visualTransformation = remember {
				AppendSuffixTransformation(MINUTE_SUFFIX, SpanStyle(color = textColor.copy(alpha = 0.4f)))
			}

			Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.larger), verticalAlignment = Alignment.CenterVertically) {
				val textFieldFocusRequester = remember { FocusRequester() }

				IxlavikTheme.OutlinedTextField(
					value = durationText.value,
					isError = durationMillis.value == null,
					onValueChange = remember(durationText) {
						{ durationText.value = it }
					},
					modifier = Modifier
						.width(170.dp)
						.focusRequester(textFieldFocusRequester),
					singleLine = true,
					visualTransformation = visualTransformation,
					label = { Text("Battle duration") }
				)

				// Keyed on Unit, so focus is requested once when the dialog appears, not on every
				// recomposition.
				LaunchedEffect(Unit) {
					textFieldFocusRequester.requestFocus()
				}

				SwitchWithText(
					"Complete to amount",
					"When enabled, items will be added up to the required amount",
					completeToAmount.value,
					remember(completeToAmount) {
						{ completeToAmount.value = it }
					},
					Modifier.weight(1f)
				)
			}

			// Writes to the same map as the rows: unchecking a category sets its items to HIDE,
			// and checking it sets them back to INCLUDE.
			CategoriesFilter(allSuggestedItems, stateByItem)

			Text("Items", Modifier.padding(top = IxlavikTheme.spacing.xlarge, bottom = IxlavikTheme.spacing.xxsmall), style = IxlavikTheme.textStyles.mediumHeading)

			LazyColumnExt(
				Modifier
					.weight(1f)
					.fillMaxWidth()
			) {
				// HIDE items are not listed; SKIP items stay listed but unchecked. Unticking a row
				// sets SKIP, so the row stays visible.
				val shownItems = stateByItem.keys
					.filter { stateByItem[it] != SuggestedItemState.HIDE }
					.sortedWith(SuggestedItemComparator)
				items(shownItems) { itemType ->
					CheckboxedRow(
						stateByItem[itemType] == SuggestedItemState.INCLUDE,
						{ stateByItem[itemType] = if (it) SuggestedItemState.INCLUDE else SuggestedItemState.SKIP },
						true,
						Modifier.fillMaxWidth()
					) {
						Text(itemType.name)
					}
				}
			}
		}
	}
}

/**
 * Runs over each distinct module type and adds its usable charges. The set removes charges shared
 * by several modules. Nanite paste and the fitted boosters and implants are added regardless of
 * modules.
 */
private fun suggestedCargoItems(fit: Fit): List<EveItemType> {
	val skillSet = fit.character.skillSet

	return buildSet<EveItemType> {
		val eveData = IxlavikContext.eveData

		// Ships of the Caldari race prefer hybrid charges whose names contain "Caldari Navy";
		// every other race prefers "Federation Navy".
		val preferredHybridCharge = if (fit.ship.type.race == eveData.races.caldari) "Caldari Navy" else "Federation Navy"

		fit.modules.all.distinct().forEach { module ->
			val charges = eveData.chargesForModule(module.type)

			addAll(
				charges.filter {
					// A charge must have its skill requirements met and must be neither a cap
					// booster nor an auto-targeting missile. It is kept if it is a script, burst
					// charge, probe, or damaging ammo. Ammo must be Tech 1 or Tech 2, or else a
					// faction kind. For hybrid weapons that is a low-tier pirate item at capital
					// charge size, and otherwise the preferred navy by name. For other weapons it
					// is an empire navy item.
					fulfillsAllRequirements(skillSet, it)
						&& !isCapBooster(it)
						&& !eveData.isAutoTargetingMissile(it)
						&& (isScript(it)
							|| isCommandBurstCharge(it)
							|| isScannerProbe(it)
							|| isAmmo(it) && (
							(eveData.isTech1(it) || eveData.isTech2(it))
								|| if (eveData.isHybridWeapon(module.type))
								if (module.type.chargeSize == ItemSize.CAPITAL)
									eveData.isLowTierPirateFactionItem(it)
								else
									it.name.contains(preferredHybridCharge)
							else
								eveData.isEmpireNavyFactionItem(it)
						))
				}
			)

			// Cap boosters are filtered out above, so they appear only as the charge already
			// loaded in a capacitor booster or ancillary shield booster.
			if (eveData.isCapacitorBooster(module.type) || eveData.isAncillaryShieldBooster(module.type)) {
				addNotNull(module.loadedCharge?.type)
			}
		}

		// Added for every fit, even one with no modules that can load it, since it is also counted
		// for heat repair.
		add(eveData.naniteRepairPaste())

		addAll(fit.boosters.fitted.map { it.type })
		addAll(fit.implants.fitted.map { it.type })
	}.toList()
}

/**
 * Shows one checkbox per category, each enabled only when some suggestion falls into it. Nanite
 * paste, probes and bombs have no category, so they can only be skipped row by row.
 */
@Composable
private fun CategoriesFilter(
	allItems: List<EveItemType>,
	stateByItem: MutableMap<EveItemType, SuggestedItemState>
) {
	Text("Categories", Modifier.padding(top = IxlavikTheme.spacing.xlarge, bottom = IxlavikTheme.spacing.xxsmall), style = IxlavikTheme.textStyles.mediumHeading)

	val eveData = IxlavikContext.eveData

	// Remembered without keys, so these reflect the item list from the first composition.
	val enableTech1AmmoSelector = remember { allItems.any { isAmmo(it) && eveData.isTech1(it) } }
	val enableFactionAmmoSelector = remember { allItems.any { isAmmo(it) && eveData.isFaction(it) } }
	val enableTech2AmmoSelector = remember { allItems.any { isAmmo(it) && eveData.isTech2(it) } }
	val enableScriptsSelector = remember { allItems.any { isScript(it) } }
	val enableCommandBurstSelector = remember { allItems.any { isCommandBurstCharge(it) } }
	val enableCapBoosterSelector = remember { allItems.any { isCapBooster(it) } }
	val enableBoostersSelector = remember { allItems.any { it is BoosterType } }
	val enableImplantsSelector = remember { allItems.any { it is ImplantType } }

	// All start true to match the initial INCLUDE state of every item.
	val showTech1Ammo = remember { mutableStateOf(true) }
	val showFactionAmmo = remember { mutableStateOf(true) }
	val showTech2Ammo = remember { mutableStateOf(true) }
	val showScripts = remember { mutableStateOf(true) }
	val showCommandBurstCharges = remember { mutableStateOf(true) }
	val showCapBoosters = remember { mutableStateOf(true) }
	val showBoosters = remember { mutableStateOf(true) }
	val showImplants = remember { mutableStateOf(true) }

	Row {
		Column(Modifier.width(IntrinsicSize.Max)) {
			// The filters take EveData as receiver, so calls such as isTech1(it) resolve against
			// the eveData passed in.
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Tech 1 Ammo", showTech1Ammo, enableTech1AmmoSelector, { isAmmo(it) && isTech1(it) })
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Faction Ammo", showFactionAmmo, enableFactionAmmoSelector, { isAmmo(it) && isFaction(it) })
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Tech 2 Ammo", showTech2Ammo, enableTech2AmmoSelector, { isAmmo(it) && isTech2(it) })
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Scripts", showScripts, enableScriptsSelector, { isScript(it) })
		}

		Column(Modifier.width(IntrinsicSize.Max)) {
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Command Burst Charges", showCommandBurstCharges, enableCommandBurstSelector, { isCommandBurstCharge(it) })
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Cap Boosters", showCapBoosters, enableCapBoosterSelector, { isCapBooster(it) })
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Boosters", showBoosters, enableBoostersSelector, { it is BoosterType })
			CategoriesFilterTypeCheckbox(eveData, allItems, stateByItem, "Implants", showImplants, enableImplantsSelector, { it is ImplantType })
		}
	}
}

/**
 * The first group is reversed. For the boolean keys, a matching item sorts before a non-matching
 * one, and earlier keys dominate, so among otherwise equal ammo the order is Tech 1, then Faction,
 * then Tech 2. The name group is not reversed, so a name containing the word sorts after one
 * without it. eveData is captured when this value is first initialized.
 */
private val SuggestedItemComparator: Comparator<EveItemType> = run {
	val eveData = IxlavikContext.eveData

	compareBy<EveItemType>(
		AMMO_NOT_BOMB_KEY,
		SCRIPT_KEY,
		COMMAND_BURST_CHARGE_KEY,
		CAP_BOOSTER_KEY,
		NANITE_REPAIR_PASTE_KEY,
		SCANNER_PROBE_KEY,
		BOMB_KEY,
		BOOSTER_KEY,
		IMPLANT_KEY,
		{ eveData.isTech1(it) },
		{ eveData.isFaction(it) },
		{ eveData.isTech2(it) },
	).reversed() then compareBy<EveItemType>(
		{ it.name.contains("Federation", true) },
		{ it.name.contains("Caldari", true) },
		{ it.name.contains("Gallente", true) },
		{ it.name.contains("Serpentis", true) },
		{ it.name.contains("Angel", true) },
	) then compareBy(CAPACITOR_BONUS_KEY, GROUP_ID_KEY, PRIMARY_DAMAGE_TYPE_KEY, NEGATED_TOTAL_DAMAGE_KEY, NAME_KEY)
}

/**
 * Any charge with positive total damage counts, and a missing damage value counts as zero.
 */
internal fun isAmmo(itemType: EveItemType): Boolean {
	return itemType is ChargeType && (itemType.totalDamage ?: 0.0) > 0
}

internal fun isCapBooster(itemType: EveItemType): Boolean {
	return itemType is ChargeType && itemType.isChargeCapBooster
}

internal fun isNaniteRepairPaste(itemType: EveItemType): Boolean {
	return itemType is ChargeType && itemType.isChargeNaniteRepairPaste
}

/**
 * Case-sensitive match on the name alone.
 */
internal fun isScript(itemType: EveItemType): Boolean {
	return itemType is ChargeType && itemType.name.contains("Script")
}

internal fun isCommandBurstCharge(itemType: EveItemType): Boolean {
	return itemType is ChargeType && itemType.isChargeCommandBurst
}

internal fun isScannerProbe(itemType: EveItemType): Boolean {
	return itemType is ChargeType && itemType.isChargeScannerProbe
}

internal fun isBomb(itemType: EveItemType): Boolean {
	return itemType is ChargeType && itemType.isChargeBomb
}

/**
 * The when branches are tried in order, so a damaging charge always gets the ammo amount even if
 * it also matches a later test. Items matching no branch are dropped from the result.
 */
private fun computeChargeAmounts(fit: Fit, durationMillis: Int, items: List<EveItemType>): Collection<Pair<EveItemType, Int>> {
	val context = AmountContext(fit, fit.modules.all, durationMillis)

	return buildList {
		for (item in items) {
			val amount = when {
				isAmmo(item) -> ammoAmount(context, item as ChargeType)
				isCapBooster(item) -> capBoosterAmount(context, item as ChargeType)
				isScript(item) -> scriptAmount(context, item as ChargeType)
				isCommandBurstCharge(item) -> commandBurstChargeAmount(context, item as ChargeType)
				isNaniteRepairPaste(item) -> naniteRepairPasteAmount(context, item as ChargeType)
				isScannerProbe(item) -> scannerProbeAmount(context, item as ChargeType)
				item is BoosterType -> boosterAmount(context, item)
				item is ImplantType -> implantAmount(context, item)
				else -> continue
			}

			add(item to amount)
		}
	}
}

/**
 * Counts full clip-plus-reload rounds, then prorates the leftover time, capped at one clip. With
 * 5000 ms cycles, clip 10, 1 per cycle and a 10000 ms reload, one round takes 60000 ms, so a 60000
 * ms battle needs 10 charges. If the module has no activation duration or clip size, the result is
 * 0.
 */
private fun standardAmount(duration: Int, module: Module, charge: ChargeType): Int {
	val activationDuration = module.activationDuration?.value ?: return 0
	val clipSize = module.type.maxLoadedChargeAmount(charge) ?: return 0
	val chargesConsumedPerActivation = module.type.chargesConsumed ?: 1

	val cycleDuration = activationDuration + (module.reactivationDelay?.value ?: 0.0)
	val clipReloadDuration = module.reloadTime?.value ?: 0.0
	val clipDuration = clipSize / chargesConsumedPerActivation * cycleDuration
	val clipAndReloadDuration = clipDuration + clipReloadDuration
	val fullClips = floor(duration / clipAndReloadDuration)
	val leftover = duration - clipAndReloadDuration * fullClips

	val amount = fullClips * clipSize + chargesConsumedPerActivation * min(leftover, clipDuration) / cycleDuration

	return amount.roundToInt()
}

/**
 * Sums over every module that can load the charge. Crystals that are never damaged count as one
 * per module. Damaging ones need ceil(duration / (cycle × life)) crystals: with 4000 ms cycles,
 * 250 cycles of life and 3,600,000 ms, that is ceil(3.6) = 4.
 */
private fun ammoAmount(context: AmountContext, charge: ChargeType): Int {
	return context.modules.sumOf { module ->
		if (!module.type.canLoadCharge(charge)) {
			return@sumOf 0
		}

		val crystalGetsDamaged = charge.crystalGetsDamaged

		if (crystalGetsDamaged == null) {
			// Normal ammo that is reloaded
			return@sumOf standardAmount(context.durationMillis, module, charge)
		}

		if (!crystalGetsDamaged) {
			// A crystal that never gets damaged lasts the whole duration
			return@sumOf 1
		}

		// Number of crystals that burn out over the duration
		val activationDuration = module.activationDuration?.value ?: return@sumOf 0
		val volatilityChance = charge.crystalVolatilityChance ?: return@sumOf 0
		val volatilityDamage = charge.crystalVolatilityDamage ?: return@sumOf 0
		val crystalLife = crystalLifeExpectancyCycles(volatilityChance, volatilityDamage)

		ceil(context.durationMillis / (activationDuration * crystalLife)).toInt()
	}
}

/**
 * Unlike the others, this counts only modules that already have this exact charge loaded, not
 * every module that could load it.
 */
private fun capBoosterAmount(context: AmountContext, charge: ChargeType): Int {
	return context.modules.sumOf { module ->
		if (module.loadedCharge?.type == charge)
			standardAmount(context.durationMillis, module, charge)
		else
			0
	}
}

/**
 * One script per module that can load it, whatever the duration.
 */
private fun scriptAmount(context: AmountContext, charge: ChargeType): Int {
	return context.modules.sumOf { module ->
		if (module.type.canLoadCharge(charge))
			1
		else
			0
	}
}

private fun commandBurstChargeAmount(context: AmountContext, charge: ChargeType): Int {
	return context.modules.sumOf { module ->
		if (!module.type.canLoadCharge(charge)) {
			return@sumOf 0
		}

		standardAmount(context.durationMillis, module, charge)
	}
}

/**
 * Paste for repairing heat damage, based on the number of overloadable modules in each rack, plus the paste used as a
 * charge by modules that can load it.
 */
private fun naniteRepairPasteAmount(context: AmountContext, charge: ChargeType): Int {
	// Per rack, sqrt(overloadable × occupied × 20) per minute; empty slots are null and count as
	// neither. For example, 3 overloadable modules out of 4 fitted give sqrt(240) ≈ 15.5 per
	// minute.
	val amountPerMinuteForHeatRepair = ModuleSlotType.entries.sumOf { slotType ->
		val modulesInRack = context.fit.modules.slotsInRack(slotType)

		sqrt((modulesInRack.count { it?.type?.isOverloadable == true } * modulesInRack.count { it != null }) * 20.0)
	}

	// Scales the per-minute rate by the duration in minutes, e.g. 15.5 for 10 minutes rounds to
	// 155.
	val amountForHeatRepair = (context.durationMillis / 60_000.0 * amountPerMinuteForHeatRepair).roundToInt()

	val amountAsCharge = context.modules.sumOf { module ->
		if (!module.type.canLoadCharge(charge)) {
			return@sumOf 0
		}

		standardAmount(context.durationMillis, module, charge)
	}

	return amountForHeatRepair + amountAsCharge
}

/**
 * A fixed 8 probes for each module that can load them.
 */
private fun scannerProbeAmount(context: AmountContext, charge: ChargeType): Int {
	return context.modules.sumOf { module ->
		if (module.type.canLoadCharge(charge)) 8 else 0
	}
}

/**
 * Doses needed for the booster to stay active: a 60-minute battle with a 30-minute booster
 * duration needs 2. A booster that is not fitted gets 0.
 */
private fun boosterAmount(context: AmountContext, boosterType: BoosterType): Int {
	val booster = context.fit.boosters.fitted.firstOrNull { it.type == boosterType } ?: return 0

	return ceil(context.durationMillis / booster.duration.value).roundToInt()
}

/**
 * One of each implant, whatever the duration.
 */
private fun implantAmount(context: AmountContext, implantType: ImplantType): Int {
	return 1
}

/**
 * The box shows checked only while its state is true and it is enabled. Toggling it sets every
 * item in the category to INCLUDE or HIDE, which overwrites any row-level SKIP.
 */
@Composable
private fun CategoriesFilterTypeCheckbox(
	eveData: EveData,
	allItems: List<EveItemType>,
	stateByItem: MutableMap<EveItemType, SuggestedItemState>,
	text: String,
	state: MutableState<Boolean>,
	enabled: Boolean = true,
	filter: EveData.(EveItemType) -> Boolean,
	modifier: Modifier = Modifier,
) {
	val filterWithEveData: (EveItemType) -> Boolean = { item -> eveData.filter(item) }

	CheckboxedRow(
		state.value && enabled,
		{ checked ->
			state.value = checked
			allItems.filter(filterWithEveData).forEach {
				stateByItem[it] = if (checked) SuggestedItemState.INCLUDE else SuggestedItemState.HIDE
			}
		},
		enabled,
		modifier.fillMaxWidth()
	) {
		Text(text)
	}
}

/**
 * Whether a suggested item is to be added, left out, or left out and not shown (its category is unchecked).
 */
private enum class SuggestedItemState { INCLUDE, SKIP, HIDE }

/**
 * What the amounts of the suggested items depend on: the fit, its modules and the battle's duration.
 */
private class AmountContext(val fit: Fit, val modules: List<Module>, val durationMillis: Int)

/**
 * Whether the skill set has each skill the item type requires, at the level it requires.
 */
fun fulfillsAllRequirements(skillSet: SkillSet, itemType: EveItemType): Boolean {
	val eveData = IxlavikContext.eveData
	return itemType.requiredSkills.all { (skillSet.levelOf(eveData.skillType(it.skillId)) ?: 0) >= it.level }
}
