package ixlavik.ui.fitstats

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign

import ixlavik.ui.fiteditor.ValueWithDescription

/**
 * One stat of the fit: its label, its value and, for its tooltip, the values it's made of.
 */
class Stat(val label: String, val value: String, descriptions: List<ValueWithDescription> = emptyList()) {
    /**
     * Exposed under a new name, because descriptions is a plain constructor parameter and not a
     * property.
     */
    val tooltipValues = descriptions
}

/**
 * The value of the stat, below its label.
 */
@Composable
fun statValueContent(stat: Stat) = Text(text = stat.value, textAlign = TextAlign.Center)
