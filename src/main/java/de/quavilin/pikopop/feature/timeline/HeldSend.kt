package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.Sticker

/**
 * A send held back for a moment: either the composed text or a sticker, optionally
 * as a reply to [StickerSend.inReplyToEventId].
 */
sealed interface HeldSend {
    data object Text : HeldSend

    /**
     * A null inReplyToEventId means the sticker is not sent as a reply.
     */
    data class StickerSend(
        val sticker: Sticker,
        val inReplyToEventId: String?,
    ) : HeldSend
}
