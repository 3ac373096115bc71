/*
 * Picks " minute" only when the text is exactly "1", so "1.0" or "2" gets " minutes".
 */
package ixlavik.ui.fiteditor

import androidx.compose.ui.text.AnnotatedString

internal val MINUTE_SUFFIX: (AnnotatedString) -> String = { minutes ->
    if (minutes.toString() == "1") " minute" else " minutes"
}
