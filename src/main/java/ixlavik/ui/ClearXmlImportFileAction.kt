/*
 * Callable action that sets the held XML import file state to null, clearing any chosen file.
 */
package ixlavik.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class ClearXmlImportFileAction(
    private val xmlFileToImportFitsFromState: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        xmlFileToImportFitsFromState.value = null
    }
}
