package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * How the chat backdrop is kept readable once there is one: the labels that
 * would otherwise sit directly on the backdrop get a backing pill.
 */
object ChatBackdropLegibility {

    /**
     * How much of the accent the watermark keeps.
     */
    const val MARK_ALPHA = 0.14f

    /**
     * The backing colour for a date pill or the unread divider, or
     * [Color.Unspecified] for none.
     *
     * With no backdrop there is nothing to separate the label from, so it is
     * drawn bare. Only whether there *is* a backdrop decides this.
     */
    fun pillColor(background: ChatBackground, surface: Color): Color =
        if (background.shown == ChatBackgroundKind.None) Color.Unspecified
        else surface
}
