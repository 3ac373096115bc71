/*
 * Keeps settings in memory behind a read-write lock and writes them to a JSON file in the
 * background. Delegates from storedSetting read and write fields of a StoredSettings tree under
 * the lock, and each write sends a signal into a conflated channel. A single-threaded IO coroutine
 * drains that channel, waits 100 ms, then encodes the whole tree and overwrites the file. load
 * builds an instance from the file or from defaults, and close makes later delegate access throw
 * and ends the writer loop.
 */
package ixlavik

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.collections.AbstractList
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Class responsible for storing and retrieving settings to and from the disk.
 * Thread-safety of this class is implemented via ReadWriteLock.
 *
 * @property file Settings file location, or null for testing
 */
class Settings private constructor(
    private val storedSettings: StoredSettings,
    private val file: File?,
) {
    @Volatile
    private var closed = false
    /**
     * Conflated, so any number of sends before the writer wakes leave one pending signal, and
     * trySend never suspends the caller.
     */
    private val writeTriggerChannel = Channel<Unit>(Channel.CONFLATED)
    private val lock = ReentrantReadWriteLock()

    init {
        @Suppress("OPT_IN_USAGE")
        CoroutineScope(Dispatchers.IO.limitedParallelism(1)).launch {
            for (signal in writeTriggerChannel) {
                // Changes made during this pause are caught by this store; a set arriving
                // meanwhile refills the channel and causes one more store after it.
                delay(100)
                store()
            }
        }
    }

    private fun store() {
        // Encoding under the read lock gives a consistent snapshot, while the disk write below
        // runs outside the lock and so never blocks setters.
        val newSettingsString =
            lock.read {
                encoder.encodeToString(StoredSettings.serializer(), storedSettings)
            }

        // A failed write is only logged; memory keeps the values and the next change tries again.
        try {
            file?.writeText(newSettingsString)
        } catch (exception: IOException) {
            System.err.println("Error writing settings")
            exception.printStackTrace()
        }
    }

    /**
     * The delegate reads and writes the stored tree itself, so what setters change is exactly what
     * store() encodes.
     */
    private fun <T> storedSetting(target: KMutableProperty0<T>): ReadWriteProperty<Any?, T> =
        object : ReadWriteProperty<Any?, T> {
            override fun getValue(
                thisRef: Any?,
                property: KProperty<*>,
            ): T {
                checkNotClosed()
                return lock.read {
                    target.get()
                }
            }

            override fun setValue(
                thisRef: Any?,
                property: KProperty<*>,
                value: T,
            ) {
                checkNotClosed()
                // Release the read locks held by this thread before taking the write lock, and re-acquire them
                // afterwards
                val readLock = lock.readLock()
                // ReentrantReadWriteLock cannot upgrade a read hold to the write lock, so a setter
                // called inside lock.read would deadlock; here a read hold count of 1 is dropped,
                // the write done, and the hold taken back. A thread already holding the write lock
                // releases nothing.
                val readHoldCount = if (lock.writeHoldCount != 0) 0 else lock.readHoldCount

                repeat(readHoldCount) {
                    readLock.unlock()
                }

                lock.write {
                    try {
                        target.set(value)
                    } finally {
                        // Retaking the holds in finally keeps the caller's outer read blocks
                        // balanced even if set throws; taking reads while writing is an allowed
                        // downgrade.
                        repeat(readHoldCount) {
                            readLock.lock()
                        }
                    }
                }

                writeTriggerChannel.trySend(Unit)
            }
        }

    private fun checkNotClosed() {
        check(!closed) { "This Settings instance is closed" }
    }

    fun close() {
        closed = true
        writeTriggerChannel.close()
    }

    inner class SecondaryFitWindowsSettings(
        private val storedSettings: MutableList<StoredWindowSettings>,
    ) : AbstractList<WindowSettings>() {
        /**
         * Each stored entry is wrapped once, and both lists grow together under the write lock so
         * their positions match.
         */
        private val windowsSettings: MutableList<WindowSettings> = storedSettings.mapTo(mutableListOf(), ::WindowSettings)

        override val size: Int
            get() = lock.read { windowsSettings.size }

        override fun get(index: Int): WindowSettings = lock.read { windowsSettings[index] }

        fun onWindowAdded(fitHandle: FitHandle): WindowSettings {
            // Reuse the first window settings not bound to a fit, if any
            lock.read {
                // Setting fitHandle here is legal inside lock.read because setValue drops this
                // thread's read hold before writing.
                windowsSettings.find { it.fitHandle == null }?.let {
                    it.fitHandle = fitHandle
                    return@onWindowAdded it
                }
            }

            // No free entry: append a new stored entry holding only the fit id, then ask for a
            // save.
            return lock.write {
                val settings = StoredWindowSettings(fitId = fitHandle.fitId)
                storedSettings.add(settings)
                WindowSettings(settings).also { windowsSettings.add(it) }
            }.also {
                writeTriggerChannel.trySend(Unit)
            }
        }

        fun onWindowRemoved(windowSettings: WindowSettings) {
            // The entry and its bounds stay in the list, so a later onWindowAdded can reuse them.
            windowSettings.fitHandle = null
        }
    }

    inner class WindowSettings(
        storedWindowSettings: StoredWindowSettings,
    ) {
        private var fitId: Int? by storedSetting(storedWindowSettings::fitId)
        private var bounds: StoredWindowBounds? by storedSetting(storedWindowSettings::bounds)

        /**
         * Resolves the stored id through IxlavikContext.fits on every read; setting null stores a
         * null id.
         */
        var fitHandle: FitHandle?
            get() = fitId?.let { IxlavikContext.fits.handleById(it) }
            set(value) {
                fitId = value?.fitId
            }

        fun requireFitHandle(): FitHandle = checkNotNull(fitHandle) { "Fit handle must be non-null" }

        val position: WindowPosition? get() = bounds?.position

        val size: DpSize? get() = bounds?.size

        fun setBounds(windowState: WindowState) {
            // An unspecified position leaves the saved bounds unchanged.
            if (!windowState.position.isSpecified) return

            // With density 1, roundToPx just rounds dp to whole numbers, so 100.6.dp is stored as
            // 101.
            val density = Density(1f)

            bounds =
                StoredWindowBounds(
                    x = density.run { windowState.position.x.roundToPx() },
                    y = density.run { windowState.position.y.roundToPx() },
                    width = density.run { windowState.size.width.roundToPx() },
                    height = density.run { windowState.size.height.roundToPx() },
                )
        }
    }

    val mainWindow: WindowSettings = WindowSettings(storedSettings.mainWindow)

    val secondaryWindows: SecondaryFitWindowsSettings =
        SecondaryFitWindowsSettings(storedSettings.secondaryWindows)

    var defaultSkillSetId by storedSetting(storedSettings::defaultSkillSetId)

    var cargoPackingDialogBattleDuration by storedSetting(storedSettings::cargoPackingDialogBattleDuration)

    companion object {
        private val encoder =
            Json {
                // Keys StoredSettings lacks are skipped on load, and encodeDefaults writes every
                // field so the file always lists each setting.
                ignoreUnknownKeys = true
                prettyPrint = true
                prettyPrintIndent = "\t"
                encodeDefaults = true
                isLenient = true
            }

        fun load(): Settings {
            val file = File(USER_FILES_DIR, "settings.json")
            // A missing file gives defaults; the first store then creates it.
            if (!file.exists()) return Settings(StoredSettings(), file)
            val settings =
                try {
                    val settingsString = file.readText()
                    encoder.decodeFromString(StoredSettings.serializer(), settingsString)
                } catch (_: IOException) {
                    StoredSettings()
                } catch (_: SerializationException) {
                    StoredSettings()
                }
            return Settings(settings, file)
        }

        // With no file, store() encodes but writes nothing to disk.
        fun forTest(): Settings = Settings(StoredSettings(), null)
    }
}
