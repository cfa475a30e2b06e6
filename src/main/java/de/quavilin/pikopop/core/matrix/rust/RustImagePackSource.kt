package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.StickerPack

/**
 * The room state event types that carry image packs: the legacy `im.ponies.room_emotes`
 * type first, then `m.image_pack`.
 */
val ROOM_IMAGE_PACK_STATE_TYPES = listOf("im.ponies.room_emotes", "m.image_pack")

/** Map a [StickerPack]'s stickers to draft images. */
internal fun StickerPack.drafts(): List<PackImageDraft> = stickers.map { sticker ->
  PackImageDraft(
    sticker.shortcode,
    sticker.source.mxcUri,
    sticker.width,
    sticker.height,
    sticker.mimeType,
    sticker.sizeBytes,
    sticker.body,
  )
}
