package ixlavik.ui.fiteditor

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.input.onKeyShortcut
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.utils.UndoRedoAction

/**
 * An undoable edit of [fit]: [performEdit] makes it and [revertEdit] undoes it; either is saved with the fit.
 */
abstract class FitEditingAction(val fit: Fit) : UndoRedoAction {

    /**
     * Runs inside the engine's modification scope, within a single save of the fit.
     */
    abstract fun FittingEngine.ModificationScope.performEdit()

    /**
     * Must restore exactly the state that existed before performEdit ran.
     */
    abstract fun FittingEngine.ModificationScope.revertEdit()

    /**
     * Each perform and revert is saved on its own, so undo and redo persist immediately.
     */
    override suspend fun perform() = IxlavikContext.fits.modifyAndSave(fit) { performEdit() }

    override suspend fun revert() = IxlavikContext.fits.modifyAndSave(fit) { revertEdit() }
}


/**
 * What a slot's remembered actions share: whether the slot they act on is gone, in which case they do nothing.
 */
class SlotActionContext {

    /**
     * Changed only by the action from markStaleAction, so staleness always follows undo and redo
     * of the removal.
     */
    var stale: Boolean = false
        private set

    /**
     * The action that makes the context stale; it is joined with the removal of the slot, so that reverting the
     * removal makes it usable again.
     */
    fun markStaleAction(): UndoRedoAction = object : UndoRedoAction {
        override suspend fun perform() {
            stale = true
        }

        override suspend fun revert() {
            stale = false
        }
    }
}


/**
 * The actions of a slot, created with a new [SlotActionContext] and remembered for the [keys].
 */
@Composable
fun <T> rememberSlotActions(vararg keys: Any?, create: SlotActionContext.() -> T): T =
    remember(*keys) { SlotActionContext().create() }


/**
 * Whether the next change of the item a [CarouselSlotContent] shows slides in; set by the actions of
 * [withCarouselAnimation], and cleared by the carousel that slides.
 */
private var slideNextCarouselChange = false

/**
 * The action, which, if [triggerCarouselAnimation], slides the slot's new item in when performed or reverted.
 */
fun FitEditingAction.withCarouselAnimation(triggerCarouselAnimation: Boolean): UndoRedoAction {
    // Without the animation, the action itself is returned unwrapped.
    if (!triggerCarouselAnimation) return this
    val action = this
    return object : UndoRedoAction {
        override suspend fun perform() {
            // Set before the change, so the transition computed for the resulting recomposition
            // sees the flag.
            slideNextCarouselChange = true
            action.perform()
        }

        override suspend fun revert() {
            slideNextCarouselChange = true
            action.revert()
        }
    }
}

/**
 * Shows the [current] item of a slot; when it changes by a carousel step, the new item slides in from the side of
 * the step: from the right for the next item, from the left for the previous.
 */
@Composable
fun <T, K> CarouselSlotContent(
    carousel: Carousel<T>,
    current: T,
    key: (T) -> K,
    modifier: Modifier,
    content: @Composable (T) -> Unit,
) {
    // The transition spec reads and clears the shared flag, so each setting slides only one
    // change.
    AnimatedContent(
        targetState = current,
        modifier = modifier,
        transitionSpec = {
            val slides = slideNextCarouselChange
            slideNextCarouselChange = false
            when {
                // A change not made by a flagged action switches at once.
                !slides -> EnterTransition.None togetherWith ExitTransition.None
                // An item missing from the carousel has index -1, so a change to it slides in from
                // the left.
                carousel.items.indexOf(targetState) > carousel.items.indexOf(initialState) ->
                    (slideInHorizontally(initialOffsetX = ModuleNameQuarterWidthSpec) + fadeIn()) togetherWith
                        (slideOutHorizontally(targetOffsetX = ModuleNameNegatedWidthSpec) + fadeOut())
                else ->
                    (slideInHorizontally(initialOffsetX = ModuleNameNegatedWidthSpec) + fadeIn()) togetherWith
                        (slideOutHorizontally(targetOffsetX = ModuleNameQuarterWidthSpec) + fadeOut())
            }
        },
        contentAlignment = Alignment.CenterStart,
        contentKey = key,
    ) {
        content(it)
    }
}

/**
 * Steps through the carousel's items with ← and →, passing the item stepped to, if another, to [onItemSelected].
 */
fun <T> Modifier.carouselShortcuts(carousel: Carousel<T>, current: T, onItemSelected: (T) -> Unit): Modifier =
    onKeyShortcut(listOf(FitEditorKeyShortcuts.carouselPrevious)) {
        // Stepping past an end that returns the current item calls nothing.
        carousel.prev(current).let { if (it != current) onItemSelected(it) }
    }.onKeyShortcut(listOf(FitEditorKeyShortcuts.carouselNext)) {
        carousel.next(current).let { if (it != current) onItemSelected(it) }
    }
