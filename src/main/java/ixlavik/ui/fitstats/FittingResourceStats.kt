/*
 * Shows a fit's CPU and power usage as a grid of two rows with three columns each: a caption, a
 * percentage bar with a tooltip, and the free amount. Both rows go through the shared ResourceRow.
 * ResourceRow reads used and total from a Fit.Resource and formats them with a per-resource
 * function that takes a units flag. The free amount is wrapped in AttractAttentionOnValueChange,
 * so a change to it when modules are refitted is highlighted.
 */
package ixlavik.ui.fitstats

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import compose.widgets.GridScope
import compose.widgets.SimpleGrid

import eve.data.asCpu
import eve.data.asPower
import eve.data.toDecimalWithPrecisionAtMost

import ixlavik.fitting.Fit
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.PercentageView
import ixlavik.ui.widgets.TextTooltip
import ixlavik.utils.AttractAttentionOnValueChange
import ixlavik.utils.darker

@Composable
fun FittingResourceStats(fit: Fit) {
    SimpleGrid(
        columnWidths = listOf(
            IxlavikTheme.sizes.fitStatsCaptionColumnWidth,
            IxlavikTheme.sizes.fitStatsPercentageViewWidth,
            Dp.Unspecified
        ),
        modifier = Modifier
            .padding(bottom = 6.dp),
        itemsAlignment = Alignment.CenterVertically,
        modifierForItems = Modifier
            .padding(end = 4.dp)
            .fillMaxWidth()
    ) {
        row(0) {
            CpuRow(fit)
        }

        row(
            1,
            modifier = Modifier
                .padding(bottom = 0.dp)
        ) {
            PowerRow(fit)
        }
    }
}

/**
 * The first row: the CPU the online modules use.
 */
@Composable
private fun GridScope.GridRowScope.CpuRow(fit: Fit) {
    val color = IxlavikTheme.colors.cpu
    ResourceRow("CPU", fit.fitting.cpu, color, color.darker(0.3F), withOptionalUnits(Double::asCpu))
}

/**
 * The second row: the power the online modules use.
 */
@Composable
private fun GridScope.GridRowScope.PowerRow(fit: Fit) {
    val color = IxlavikTheme.colors.power
    ResourceRow("Power", fit.fitting.power, color, color.darker(0.3F), withOptionalUnits(Double::asPower))
}

/**
 * A value formatter taking whether to add the units; with them it's [format], without them a plain number.
 */
private fun withOptionalUnits(format: (Double) -> String): (Double, Boolean) -> String =
    { value, withUnits -> if (withUnits) format(value) else value.toDecimalWithPrecisionAtMost(2) }

/**
 * The free amount of a resource, in the error color when the fit uses more than there is.
 */
@Composable
private fun ResourceRowValueText(valueToString: (Double, Boolean) -> String, value: Double) {
    Text(
        text = valueToString(value, true),
        color = if (value < 0) IxlavikTheme.colors.base().errorContent else Color.Unspecified,
    )
}

@Composable
private fun GridScope.GridRowScope.ResourceRow(
    resourceName: String,
    resource: Fit.Resource<Double>,
    filledColor: Color,
    unfilledColor: Color,
    valueToString: (Double, Boolean) -> String
) {

    val used = resource.used
    val total = resource.total
    // Gives a fraction, not a percentage: 300 used of 400 gives 0.75. The fraction goes above 1
    // when the fit uses more than the total. The zero check keeps a resource with no capacity at
    // 0.0 instead of NaN (0/0) or infinity (x/0).
    val percent = (if (total == 0.0) 0.0 else used / total)

    cell(0, modifier = Modifier.padding(end = IxlavikTheme.spacing.xsmall)) {
        Text(
            text = resourceName,
            style = IxlavikTheme.textStyles.caption,
            modifier = Modifier.align(Alignment.CenterEnd)
        )
    }

    // In the tooltip, only the total gets units and the used amount is a plain number. For 300 of
    // 400, the text is "300 of " + asCpu(400) + " used".
    cell(1) {
        ResourcePercentageView(
            percent.toFloat(),
            valueToString(used, false) + " of " + valueToString(total, true) + " used",
            filledColor,
            unfilledColor,
            Modifier
                .fillMaxWidth()
        )
    }

    cell(2) {
        // Goes negative when the fit is overloaded, for example 400 - 450 = -50.
        // ResourceRowValueText then shows it in the error color.
        val freeResource = total - used
        AttractAttentionOnValueChange(
            value = freeResource,
            Modifier
                .align(Alignment.CenterStart)
        ) {
            ResourceRowValueText(valueToString, freeResource)
        }
    }
}

@Composable
private fun ResourcePercentageView(
    value: Float,
    tooltip: String,
    filledColor: Color,
    unfilledColor: Color,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied to both the tooltip wrapper and the PercentageView inside
    // it. So fillMaxWidth from ResourceRow sizes both layers.
    TextTooltip(tooltip, modifier = modifier) {
        PercentageView(
            value,
            decimals = 1,
            modifier = modifier,
            filledColor = filledColor,
            unfilledColor = unfilledColor,
        )
    }
}
