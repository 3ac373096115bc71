// Stands in for the author's Compose library (compose.widgets): the list with a single-item selection.
package compose.widgets

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import compose.input.onMousePress

/**
 * The selection of at most one item of a list whose last index is [maxIndex]; nothing is selected at first.
 */
class SingleItemSelectionModel internal constructor(private val maxIndex: Int) {
    var selectedIndex: Int? by mutableStateOf(null)
        private set

    /** Selects the item at [index], clamped to the list. */
    fun select(index: Int) {
        if (maxIndex >= 0) selectedIndex = index.coerceIn(0, maxIndex)
    }

    /** Moves the selection by [delta] items, or selects the first item when there is no selection. */
    fun moveBy(delta: Int) = select(selectedIndex?.plus(delta) ?: 0)
}

fun singleItemSelectionModel(maxIndex: Int) = SingleItemSelectionModel(maxIndex)

/** The number of items wholly visible in the list, at least 1. */
fun LazyListState.itemsInPage(): Int = with(layoutInfo) {
    visibleItemsInfo.count { it.offset >= viewportStartOffset && it.offset + it.size <= viewportEndOffset }
}.coerceAtLeast(1)

/**
 * Moves the selection with the arrow keys by one item and with Page Up/Down by [itemsInPage] items.
 */
fun Modifier.moveSelectionWithKeys(selectionModel: SingleItemSelectionModel, itemsInPage: () -> Int): Modifier =
    onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
        when (event.key) {
            Key.DirectionUp -> selectionModel.moveBy(-1)
            Key.DirectionDown -> selectionModel.moveBy(1)
            Key.PageUp -> selectionModel.moveBy(-itemsInPage())
            Key.PageDown -> selectionModel.moveBy(itemsInPage())
            else -> return@onKeyEvent false
        }
        true
    }

/**
 * A lazy column with a scrollbar. With a [selectionModel], pressing an item selects it, the selected item is drawn
 * on [selectedItemBackground] and is scrolled into view when the selection changes.
 */
@Composable
fun LazyColumnExt(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    selectionModel: SingleItemSelectionModel? = null,
    selectedItemBackground: Color? = null,
    content: LazyListScope.() -> Unit,
) {
    val selectedIndex = selectionModel?.selectedIndex
    LaunchedEffect(selectionModel, selectedIndex) {
        if (selectedIndex != null) state.scrollToShow(selectedIndex)
    }
    Box(modifier) {
        LazyColumn(Modifier.fillMaxSize(), state) {
            if (selectionModel == null) content()
            else SelectableItemsScope(this, selectionModel, selectedItemBackground).content()
        }
        VerticalScrollbar(rememberScrollbarAdapter(state), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}

private suspend fun LazyListState.scrollToShow(index: Int) {
    val info = layoutInfo
    val item = info.visibleItemsInfo.find { it.index == index }
    when {
        item == null -> scrollToItem(index)
        item.offset < info.viewportStartOffset -> scrollBy((item.offset - info.viewportStartOffset).toFloat())
        item.offset + item.size > info.viewportEndOffset ->
            scrollBy((item.offset + item.size - info.viewportEndOffset).toFloat())
    }
}

/** Wraps each item so that it knows its index in the whole list. */
private class SelectableItemsScope(
    private val scope: LazyListScope,
    selectionModel: SingleItemSelectionModel,
    selectedItemBackground: Color?,
) : LazyListScope by scope {
    private var itemCount = 0
    private val selectable: @Composable (index: Int, content: @Composable () -> Unit) -> Unit = { index, content ->
        SelectableItem(index, selectionModel, selectedItemBackground, content)
    }

    override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
        val index = itemCount++
        val selectable = selectable
        scope.item(key, contentType) { selectable(index) { content() } }
    }

    override fun items(
        count: Int,
        key: ((index: Int) -> Any)?,
        contentType: (index: Int) -> Any?,
        itemContent: @Composable LazyItemScope.(index: Int) -> Unit,
    ) {
        val first = itemCount
        itemCount += count
        val selectable = selectable
        scope.items(count, key, contentType) { selectable(first + it) { itemContent(it) } }
    }
}

@Composable
private fun SelectableItem(
    index: Int,
    selectionModel: SingleItemSelectionModel,
    selectedItemBackground: Color?,
    content: @Composable () -> Unit,
) {
    val isSelected = selectionModel.selectedIndex == index
    Box(
        Modifier
            .fillMaxWidth()
            .then(if (isSelected && selectedItemBackground != null) Modifier.background(selectedItemBackground) else Modifier)
            .onMousePress { selectionModel.select(index) }
    ) {
        content()
    }
}
