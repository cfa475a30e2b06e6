package de.quavilin.pikopop.feature.timeline

import android.widget.VideoView

/** Holds the current [VideoView], if any. */
internal class PlayerHandle {
    /**
     * Null whenever no VideoView is currently held.
     */
    var view: VideoView? = null
}
