/*
 * Names the account-data event types for personal image packs; the list orders
 * im.ponies.user_emotes before m.image_pack.
 */
@file:JvmName("ImagePackParserKt")

package de.quavilin.pikopop.core.matrix.sticker

const val IM_PONIES_USER_EMOTES: String = "im.ponies.user_emotes"

const val M_IMAGE_PACK: String = "m.image_pack"

/** Account-Data-Typen, unter denen persönliche Pack-Sammlungen liegen. */
val IMAGE_PACK_ACCOUNT_DATA_TYPES: List<String> = listOf(IM_PONIES_USER_EMOTES, M_IMAGE_PACK)
