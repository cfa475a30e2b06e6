package de.quavilin.pikopop.core.matrix.model

/**
 * Why a [ReplyPreview]'s excerpt is what it is, so an empty excerpt that is still loading can be
 * told apart from one that is the original's actual text.
 */
public enum class ReplyState {
    /** The preview has been resolved; [ReplyPreview.excerpt] is the original's text. */
    Ready,

    /** The preview has not arrived yet. */
    Loading,

    /** The original could not be resolved. */
    Failed,
}
