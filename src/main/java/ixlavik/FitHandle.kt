package ixlavik

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import ixlavik.fitting.Fit
import ixlavik.storage.StoredFit

/**
 * A stored fit; it stays the same while the fit exists, whatever happens to the fit in the engine.
 */
interface FitHandle {
    /**
     * The id stays the same for the handle's whole life, even after deletion.
     */
    val fitId: Int

    /** Observable; empty once the fit has been deleted. */
    val name: String

    /** Observable; true once the fit has been deleted through [FitsContext.delete]. */
    val isDeleted: Boolean
}

internal class FitHandleImpl(storedFit: StoredFit) : FitHandle {
    var storedFit: StoredFit? by mutableStateOf(storedFit)

    /** The fit in the engine, once loaded by [FitsContext.engineFitOf]. */
    var engineFit: Fit? = null

    /**
     * The stored fit must already have an id; one without throws NullPointerException here.
     */
    override val fitId: Int = storedFit.id!!

    override val name: String get() = storedFit?.name.orEmpty()

    /**
     * Derived from storedFit, so readers are notified only when the deleted state flips, not on
     * every stored fit update.
     */
    override val isDeleted: Boolean by derivedStateOf(structuralEqualityPolicy()) { this.storedFit == null }

    /**
     * After delete this throws IllegalStateException.
     */
    fun requireStoredFit(): StoredFit = storedFit ?: throw IllegalStateException("Fit has been deleted")
}
