package de.quavilin.pikopop.feature.timeline

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

/**
 * Swipe-to-reply. The row travels right under an accumulating drag; once the finger carries it
 * past the trigger a reply is armed, and on release the row snaps home.
 *
 * The travel is capped at [MAX_TRAVEL] times the trigger, so the row stops following the finger
 * once it has gone that far.
 */
@Immutable
data class ReplySwipe(
    val offset: Float = REST,
) {
    /** [this] dragged by [delta], the row holding still once it has travelled too far past [trigger]. */
    fun draggedBy(
        delta: Float,
        trigger: Float,
    ): ReplySwipe = ReplySwipe((offset + delta).coerceIn(REST, trigger * MAX_TRAVEL))

    /** True once the drag has reached [trigger]. */
    fun armedAt(trigger: Float): Boolean = trigger > REST && offset >= trigger

    /**
     * How far the gesture has come towards [trigger], for the icon to fade in on — `0` before any
     * drag, `1` once a reply is armed and held constant while the row travels further.
     */
    fun progressTowards(trigger: Float): Float = if (trigger <= REST) REST else (offset / trigger).coerceIn(REST, FULL)

    /** Back to where the row came to rest. */
    fun released(): ReplySwipe = ReplySwipe()

    /**
     * With a trigger of 56f, the offset caps at 84f, arms from 56f and shows progress 0.5 at 28f.
     */
    companion object {
        // This is a Dp, so convert it to a float before passing it as trigger.
        val TRIGGER = 56.dp
        // The offset never drops below this. draggedBy throws on a negative trigger, because
        // coerceIn's bounds then cross.
        const val REST = 0f
        const val FULL = 1f

        /** Furthest the row may be dragged, as a multiple of the trigger. */
        const val MAX_TRAVEL = 1.5f
    }
}
