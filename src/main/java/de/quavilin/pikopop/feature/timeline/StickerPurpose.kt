/*
 * Tells what a picked sticker is for: a plain send, or a reply or reaction to an event.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.EventRef

sealed interface StickerPurpose {
    data object Send : StickerPurpose

    data class Reply(val target: EventRef) : StickerPurpose

    data class React(val target: EventRef) : StickerPurpose
}
