/*
 * Shows a row with a title and smaller detail text stacked at the start and the theme switch at
 * the trailing end; the caller holds the checked state and passes it, with onCheckChange, straight
 * to that switch.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixlavik.ui.Switch
import ixlavik.ui.IxlavikTheme

@Composable
fun SwitchWithText(text: String, detailedText: String, checked: Boolean, onCheckChange: (Boolean) -> Unit, modifier: Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all the width the switch leaves, which keeps the switch
        // pinned at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.xxxsmall),
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = text)

            Text(
                text = detailedText,
                style = IxlavikTheme.textStyles.detailedText()
            )
        }

        IxlavikTheme.Switch(checked, onCheckChange)
    }
}
