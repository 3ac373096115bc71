/*
 * Builds Compose AnnotatedStrings from plain text: one function drops trailing newlines, the other
 * turns inline b, i and u tags into span ranges over the tag-free text. Tag parsing keeps one
 * stack of start offsets per style, so nested tags of the same style pair innermost first.
 */
package ixlavik.utils

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

private val ITALIC_STYLE = SpanStyle(fontStyle = FontStyle.Italic)
private val BOLD_STYLE = SpanStyle(fontWeight = FontWeight.Bold)
private val UNDERLINE_STYLE = SpanStyle(textDecoration = TextDecoration.Underline)

fun AnnotatedString.trimNewlinesFromEnd(): AnnotatedString {
    // Yields -1 when every character is a newline, so the result is empty; for "ab\n\n" it is 1,
    // keeping "ab".
    val lastNonNewlineIndex = this.indexOfLast { it != '\n' }
    return this.subSequence(0, lastNonNewlineIndex + 1)
}

/**
 * Converts a string with simple `<b>`, `<i>` and `<u>` tags (in either case) into an [AnnotatedString]
 * with the corresponding span styles.
 */
fun String.simpleStyleTagsToAnnotatedString(): AnnotatedString {
    val italicStack = mutableListOf<Int>()
    val boldStack = mutableListOf<Int>()
    val underlineStack = mutableListOf<Int>()

    val spanStyles = mutableListOf<AnnotatedString.Range<SpanStyle>>()
    val builder = StringBuilder()
    // Splitting on both brackets alternates text and tag names: "a<b>c</b>" gives "a", "b", "c",
    // "/b", "", producing bold over offsets 1 to 2.
    this.splitToSequence('<', '>').forEach {
        when (it) {
            "B", "b" -> boldStack.add(builder.length)

            "I", "i" -> italicStack.add(builder.length)

            "U", "u" -> underlineStack.add(builder.length)

            "/B", "/b" -> spanStyles.add(
                AnnotatedString.Range(BOLD_STYLE, boldStack.removeLast(), builder.length)
            )

            "/I", "/i" -> spanStyles.add(
                AnnotatedString.Range(ITALIC_STYLE, italicStack.removeLast(), builder.length)
            )

            "/U", "/u" -> spanStyles.add(
                AnnotatedString.Range(UNDERLINE_STYLE, underlineStack.removeLast(), builder.length)
            )

            else -> builder.append(it)
        }
    }

    // Ranges are listed in closing order; opening tags left unclosed produce no range.
    return AnnotatedString(text = builder.toString(), spanStyles = spanStyles)
}
