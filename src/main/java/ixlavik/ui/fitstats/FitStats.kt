/*
 * Renders the stats panel for one fit as a vertically scrollable column of six titled sections,
 * each filled by a section builder that is given the same fit. Each section heading is the title
 * text between two faint horizontal lines. StatsTable is the grid helper for those sections: it
 * lays out Stat items in rows of a fixed column count. Each stat shows its label and value, has an
 * optional tooltip, and is highlighted when its values change.
 */
package ixlavik.ui.fitstats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import compose.utils.equalRoomCentered
import compose.widgets.VerticallyScrollableBox

import ixlavik.fitting.Fit
import ixlavik.ui.Tooltip
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.fiteditor.ValueWithDescriptionTable
import ixlavik.utils.AttractAttentionOnValueChange

@Composable
fun FitStats(fit: Fit, modifier: Modifier = Modifier) {
	// Keyed by the fit so that switching fits starts from fresh state
	key(fit) {
		FitStatsImpl(fit, modifier)
	}
}

@Composable
private fun FitStatsImpl(fit: Fit, modifier: Modifier) {
	// The scroll box supplies the modifier that makes its content scroll, so the column must apply
	// it for scrolling to work.
	VerticallyScrollableBox(modifier) { scrollModifier ->
		Column(
			modifier = scrollModifier.padding(vertical = IxlavikTheme.spacing.larger),
			verticalArrangement = Arrangement.spacedBy(space = IxlavikTheme.spacing.xxlarge)
		) {
			StatsSection("Fitting") { fitting(fit) }
			StatsSection("Defenses") { defenses(fit) }
			StatsSection("Firepower") { firepower(fit) }
			StatsSection("Mobility") { mobility(fit) }
			StatsSection("Targeting") { targeting(fit) }
			StatsSection("Misc") { misc(fit) }
		}
	}
}

@Composable
private fun HorizontalLine(modifier: Modifier) {
	// The line uses the current content colour at 20% opacity, so it follows the theme's text
	// colour but stays faint.
	val color = LocalContentColor.current.copy(alpha = 0.2f)
	// The box has no content, so only its drawBehind paints it. The line runs across the full
	// width at half the box's height, and the row centres the box vertically, so the line sits
	// level with the title.
	Box(modifier.drawBehind { drawLine(color = color, start = Offset(0f, size.height / 2), end = Offset(size.width, size.height / 2)) })
}

@Composable
private fun TitleWithLine(text: String, modifier: Modifier) {
	Row(modifier, horizontalArrangement = Arrangement.spacedBy(space = IxlavikTheme.spacing.xsmall), verticalAlignment = Alignment.CenterVertically) {
		// The lead line is as wide as the horizontal edge margin that StatsSection applies to its
		// content.
		HorizontalLine(Modifier.width(IxlavikTheme.spacing.horizontalEdgeMargin))
		Text(text = text, style = IxlavikTheme.textStyles.mediumHeading)
		// Because fillMaxWidth is applied last in the row, this line takes whatever width remains
		// after the lead line and the title.
		HorizontalLine(Modifier.fillMaxWidth(1f))
	}
}

@Composable
private fun StatsSection(title: String, content: @Composable () -> Unit) {
	Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(space = IxlavikTheme.spacing.medium)) {
		TitleWithLine(title, Modifier.fillMaxWidth())
		Box(Modifier.padding(horizontal = IxlavikTheme.spacing.horizontalEdgeMargin), contentAlignment = Alignment.TopStart) { content() }
	}
}

@Composable
fun StatsTable(columns: Int, vararg stats: Stat) {
	val statsList = stats.asList()
	// This is ceiling division. For example, 7 stats in 3 columns gives (7 + 2) / 3 = 3 rows, and
	// no stats gives 0 rows, so nothing is drawn.
	val rows = (statsList.size + columns - 1) / columns
	Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
		repeat(rows) { rowIndex ->
			val statsInRow = statsList.subList(columns * rowIndex, minOf(columns * (rowIndex + 1), statsList.size))
			Row(
				Modifier.padding(bottom = if (rowIndex < rows - 1) 8.dp else 0.dp).fillMaxWidth(),
				horizontalArrangement = Arrangement.equalRoomCentered,
				verticalAlignment = Alignment.Top
			) {
				statsInRow.forEach { stat ->
					val tooltipContent = if (stat.tooltipValues.isEmpty()) null else
						(@Composable { ValueWithDescriptionTable(stat.tooltipValues) })
					IxlavikTheme.Tooltip(tooltipContent = tooltipContent) {
						Column(horizontalAlignment = Alignment.CenterHorizontally) {
							Text(text = stat.label, textAlign = TextAlign.Center, style = IxlavikTheme.textStyles.caption)
							// With tooltip values present, the watched value is a list of the main
							// value followed by every tooltip value, so a change in any of them
							// triggers the highlight.
							val attentionValues =
								if (stat.tooltipValues.isEmpty()) {
									stat.value
								} else {
									buildList {
										add(stat.value)
										stat.tooltipValues.forEach { add(it.value) }
									}
								}
							AttractAttentionOnValueChange(attentionValues) { statValueContent(stat) }
						}
					}
				}
			}
		}
	}
}
