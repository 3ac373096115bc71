/*
 * Provides composable icon helpers for the UI: action icons loaded from XML vector resources,
 * colored state indicators, and a few icons taken from the theme's icon style. Module, drone-group
 * and fit-item state helpers reduce their input to one of four indicator composables. Each
 * indicator hands ItemStateIconImpl a resource path, a description and a color. Theme-based icons
 * read IxlavikTheme.iconStyle when they compose, except MenuImageVector, which is read once when
 * the object is set up.
 */
package ixlavik.ui

import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import ixlavik.fitting.Module

object Icons {

    @Composable
    fun Copy() {
        // Every action icon passes a null contentDescription, which Compose treats as decorative,
        // so any spoken label must come from the button or menu item that wraps the icon.
        Icon(xmlResourceImageVector("icons/copy.xml"), contentDescription = null)
    }

    @Composable
    fun Paste() {
        Icon(xmlResourceImageVector("icons/paste.xml"), contentDescription = null)
    }

    @Composable
    fun Cut() {
        Icon(xmlResourceImageVector("icons/cut.xml"), contentDescription = null)
    }

    @Composable
    fun Delete() {
        Icon(xmlResourceImageVector("icons/delete.xml"), contentDescription = null)
    }

    @Composable
    fun Edit() {
        Icon(xmlResourceImageVector("icons/edit.xml"), contentDescription = null)
    }

    @Composable
    fun OpenInNew() {
        Icon(xmlResourceImageVector("icons/open_in_new.xml"), contentDescription = null)
    }

    @Composable
    fun ImportFits() {
        Icon(xmlResourceImageVector("icons/import_fits.xml"), contentDescription = null)
    }

    @Composable
    fun PlusOne() {
        Icon(xmlResourceImageVector("icons/plus_one.xml"), contentDescription = null)
    }

    @Composable
    fun MinusOne() {
        Icon(xmlResourceImageVector("icons/minus_one.xml"), contentDescription = null)
    }

    @Composable
    fun AddToCargo() {
        Icon(xmlResourceImageVector("icons/add_to_cargo.xml"), contentDescription = null)
    }

    @Composable
    fun PackForBattle() {
        Icon(xmlResourceImageVector("icons/pack_for_battle.xml"), contentDescription = null)
    }

    @Composable
    fun EditMutation() {
        Icon(xmlResourceImageVector("icons/edit_mutation.xml"), contentDescription = null)
    }

    @Composable
    fun RevertMutation() {
        Icon(xmlResourceImageVector("icons/revert_mutation.xml"), contentDescription = null)
    }

    @Composable
    fun EnableAll() {
        Icon(xmlResourceImageVector("icons/enable_all.xml"), contentDescription = null)
    }

    @Composable
    fun DisableAll() {
        Icon(xmlResourceImageVector("icons/disable_all.xml"), contentDescription = null)
    }

    @Composable
    fun ModuleState(state: Module.State, modifier: Modifier = Modifier) {
        // Only these four states have an indicator; any other Module.State value takes the empty
        // else branch and draws nothing, so callers get no placeholder space for it.
        when (state) {
            Module.State.OFFLINE -> OfflineItem(modifier)
            Module.State.ONLINE -> OnlineItem(modifier)
            Module.State.ACTIVE -> ActiveItem(modifier)
            Module.State.OVERLOADED -> OverloadedItem(modifier)
            else -> {
                // no icon
            }
        }
    }

    @Composable
    fun DroneGroupState(isActive: Boolean, modifier: Modifier = Modifier) {
        // An inactive drone group shows the online indicator, so a drone group never shows the
        // offline or overloaded indicator.
        if (isActive) {
            ActiveItem(modifier)
        } else {
            OnlineItem(modifier)
        }
    }

    @Composable
    fun FitItemEnabledState(enabled: Boolean, modifier: Modifier = Modifier) {
        // Disabled maps to offline rather than online, so a fit item shows only the active or
        // offline indicator.
        if (enabled) {
            ActiveItem(modifier)
        } else {
            OfflineItem(modifier)
        }
    }

    @Composable
    fun OfflineItem(modifier: Modifier = Modifier) {
        // Colors use the 0–255 integer RGB constructor with alpha left at its default of fully
        // opaque. The description text names a module even when DroneGroupState or
        // FitItemEnabledState calls this for drones or fit items.
        ItemStateIconImpl(
            "icons/item_offline.xml",
            contentDescription = "Module is offline",
            color = Color(209, 66, 44),
            modifier = modifier
        )
    }

    @Composable
    fun OnlineItem(modifier: Modifier = Modifier) {
        ItemStateIconImpl(
            "icons/item_online.xml",
            contentDescription = "Module is online",
            color = Color(180, 170, 80),
            modifier = modifier
        )
    }

    @Composable
    fun ActiveItem(modifier: Modifier = Modifier) {
        ItemStateIconImpl(
            "icons/item_active.xml",
            contentDescription = "Module is active",
            color = Color(0, 170, 0),
            modifier = modifier
        )
    }

    @Composable
    fun OverloadedItem(modifier: Modifier = Modifier) {
        ItemStateIconImpl(
            "icons/item_overloaded.xml",
            contentDescription = "Module is overloaded",
            color = Color(219, 115, 76),
            modifier = modifier
        )
    }

    @Composable
    fun Info(contentDescription: String? = null, modifier: Modifier = Modifier) {
        // The caller's contentDescription and modifier pass straight through; leaving the
        // description null marks the icon as decorative.
        Icon(IxlavikTheme.iconStyle.Info, contentDescription, modifier)
    }

    @Composable
    fun Search(contentDescription: String? = null, modifier: Modifier = Modifier) {
        Icon(IxlavikTheme.iconStyle.Search, contentDescription, modifier)
    }

    /**
     * This is a plain property of the object, so it is evaluated once at object initialization,
     * outside any composition. Its value stays fixed afterwards, unlike the composable icons
     * above, which read iconStyle each time they run.
     */
    val MenuImageVector: ImageVector = IxlavikTheme.iconStyle.Menu

    @Composable
    fun Settings(contentDescription: String? = null, modifier: Modifier = Modifier) {
        Icon(IxlavikTheme.iconStyle.Settings, contentDescription, modifier)
    }

    @Composable
    fun DefaultSkillSet(modifier: Modifier = Modifier) {
        // The theme height is chained after the caller's modifier, so the caller's modifiers come
        // before it in the chain.
        Icon(
            IxlavikTheme.iconStyle.Star, "", modifier = modifier
                .height(IxlavikTheme.sizes.defaultSkillSetIcon)
        )
    }
}
