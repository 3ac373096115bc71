/*
 * Tracks which fit is shown in the main window, which fits have their own secondary windows, and
 * whether the settings window is open, all in Compose state. A fit is kept in one place at a time:
 * showing it in the main window closes its secondary window, and opening it in a secondary window
 * clears it from the main one. Each shown fit gets a coroutine that watches its deletion and
 * removes it from its window. onAppReady restores windows from the saved settings, and
 * registerSecondaryFitWindow needs openFitInSecondaryWindow to have run first for that fit.
 */
package ixlavik

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.WindowState
import java.awt.Desktop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ixlavik.Settings.WindowSettings
import ixlavik.ui.settings.SettingsPane
import ixlavik.ui.settings.SettingsWindowState

@Stable
class IxlavikWindowManager(
	settings: Settings,
	val mainWindowState: WindowState,
	private val coroutineScope: CoroutineScope,
) {
	/**
	 * Listener for the fit now in the main window; it is cancelled before each new fit is shown
	 * there.
	 */
	private var mainWindowFitDeletionListenerJob: Job? = null
	private var _fitHandleInMainWindow: FitHandle? by mutableStateOfSetting(settings.mainWindow::fitHandle, null)
	/**
	 * Hides a deleted fit at once, before the deletion listener has cleared the backing value.
	 */
	val fitHandleInMainWindow: FitHandle?
		get() = _fitHandleInMainWindow?.takeUnless { it.isDeleted }

	private val _openSecondaryFitWindowSettings = mutableStateListOf<WindowSettings>()
	/**
	 * Keyed by fit, so each fit has at most one secondary window.
	 */
	private val secondaryWindowInfoByFitHandle = mutableMapOf<FitHandle, SecondaryFitWindowInfo>()

	val openSecondaryFitWindowSettings: Collection<WindowSettings>
		get() = _openSecondaryFitWindowSettings

	var settingsWindowState by mutableStateOf<SettingsWindowState>(SettingsWindowState.Closed)
		private set

	fun onAppReady() {
		val settings = IxlavikContext.settings
		// The main window is restored first, so if a saved secondary window holds the same fit,
		// opening it below clears it from the main window.
		showFitInMainWindow(settings.mainWindow.fitHandle)
		settings.secondaryWindows.forEach { secondaryWindowSettings ->
			if (secondaryWindowSettings.fitHandle != null) {
				openFitInSecondaryWindow(secondaryWindowSettings)
			}
		}

		Desktop.getDesktop().run {
			// The preferences handler is installed only where the desktop supports that action;
			// otherwise the settings window opens only through showSettingsWindow.
			if (isSupported(Desktop.Action.APP_PREFERENCES)) {
				setPreferencesHandler { showSettingsWindow() }
			}
		}
	}

	fun showFitInMainWindow(fitHandle: FitHandle?) {
		// Moving a fit out of its secondary window closes that window first, so the fit is not
		// shown twice.
		if (fitHandle != null && fitHandle in secondaryWindowInfoByFitHandle) {
			closeSecondaryFitWindow(fitHandle)
		}
		// Without this cancel, deleting the previously shown fit would clear whatever fit the main
		// window shows now.
		mainWindowFitDeletionListenerJob?.cancel()
		_fitHandleInMainWindow = fitHandle
		if (fitHandle != null) {
			mainWindowFitDeletionListenerJob = fitDeletionListenerJob(fitHandle) {
				showFitInMainWindow(null)
			}
		}
	}

	// Launches a job that calls onDeleted once the fit is deleted
	private fun fitDeletionListenerJob(
		fitHandle: FitHandle,
		onDeleted: () -> Unit
	) = coroutineScope.launch {
		// snapshotFlow emits each new value of isDeleted, and collection runs until the job is
		// cancelled.
		snapshotFlow { fitHandle.isDeleted }.collect {
			if (it)
				onDeleted()
		}
	}

	private fun openFitInSecondaryWindow(windowSettings: WindowSettings) {
		val fitHandle = windowSettings.requireFitHandle()
		val windowInfo = secondaryWindowInfoByFitHandle[fitHandle]
		// Opening a fit that already has a secondary window only brings that window to the front,
		// and frees the settings entry given to it for reuse.
		if (windowInfo == null) {
			_openSecondaryFitWindowSettings.add(windowSettings)
			secondaryWindowInfoByFitHandle[fitHandle] = SecondaryFitWindowInfo(
				deletionListener = fitDeletionListenerJob(fitHandle) {
					closeSecondaryFitWindow(fitHandle)
				},
				windowSettings
			)
		} else {
			IxlavikContext.settings.secondaryWindows.onWindowRemoved(windowSettings)
			// window is null until registerSecondaryFitWindow runs, so in that case nothing is
			// raised.
			windowInfo.window?.toFront()
		}
		if (fitHandleInMainWindow == fitHandle) {
			_fitHandleInMainWindow = null
		}
	}

	fun openFitInSecondaryWindow(fitHandle: FitHandle) {
		openFitInSecondaryWindow(
			IxlavikContext.settings.secondaryWindows.onWindowAdded(fitHandle)
		)
	}

	fun closeSecondaryFitWindow(fitHandle: FitHandle) {
		// Throws if the fit has no secondary window. The listener is cancelled first so it cannot
		// call back into this method.
		val windowInfo = requireNotNull(secondaryWindowInfoByFitHandle.remove(fitHandle))
		{ "No window associated with fit $fitHandle" }
		windowInfo.deletionListener.cancel()

		IxlavikContext.settings.secondaryWindows.onWindowRemoved(windowInfo.windowSettings)
		_openSecondaryFitWindowSettings.remove(windowInfo.windowSettings)
	}

	fun registerSecondaryFitWindow(fitHandle: FitHandle, window: ComposeWindow) {
		// Only valid after openFitInSecondaryWindow has created the entry for this fit.
		val windowInfo = requireNotNull(secondaryWindowInfoByFitHandle[fitHandle])
		{ "No window associated with fit $fitHandle" }

		windowInfo.window = window
	}

	fun showSettingsWindow(pane: SettingsPane = SettingsPane.default) {
		val oldState = settingsWindowState
		when (oldState) {
			SettingsWindowState.Closed -> {
				settingsWindowState = SettingsWindowState.Open(pane)
			}
			is SettingsWindowState.Open -> {
				// An open window keeps its state object; only its pane changes and the window is
				// raised if one is attached.
				oldState.pane = pane
				oldState.window?.toFront()
			}
		}
	}

	fun closeSettingsWindow() {
		settingsWindowState = SettingsWindowState.Closed
	}
}
