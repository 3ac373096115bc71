package ixlavik

import java.io.File

/**
 * The folder of the user's files: settings and the fits repository. The system property
 * `ixlavik.userFilesDir` points it elsewhere (the tests use this).
 */
val USER_FILES_DIR: File = File(
    System.getProperty("ixlavik.userFilesDir") ?: File(System.getProperty("user.home"), ".ixlavik").path
)

fun createUserDirs() {
    // Also creates missing parent folders; does nothing if the folder already exists.
    USER_FILES_DIR.mkdirs()
}
