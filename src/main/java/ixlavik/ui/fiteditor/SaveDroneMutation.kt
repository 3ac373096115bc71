package ixlavik.ui.fiteditor

import eve.data.Attribute
import eve.data.DroneType
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit

/**
 * Saves the mutated attribute values of the edited drone type into the fit.
 *
 * @param fit The fit to modify.
 * @param editedDroneType The [DroneType] whose mutated attribute values are set.
 * @param replacementAttributeValues The mutated attribute values the user produced in the dialog.
 */
internal suspend fun saveDroneMutation(
    fit: Fit,
    editedDroneType: DroneType,
    replacementAttributeValues: Array<Pair<Attribute<*>, Double>>,
) {
    val fits = IxlavikContext.fits
    // Both the fit and its mutated drone values are changed inside a single modifyAndSave block,
    // so they are applied together.
    fits.modifyAndSave(fit) {
        setMutatedAttributeValues(editedDroneType, *replacementAttributeValues)
    }
}
