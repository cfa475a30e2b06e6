/*
 * Holds the account-data type for enabled room packs and the error message EmoteRoomsWriter.apply
 * returns for unreadable content.
 */
@file:JvmName("EmoteRoomsWriterKt")

package de.quavilin.pikopop.core.matrix.sticker

/** Account-Data-Typ der aktivierten Raum-Packs. */
const val IM_PONIES_EMOTE_ROOMS: String = "im.ponies.emote_rooms"

const val EMOTE_ROOMS_UNREADABLE = "Die aktivierten Raum-Packs konnten nicht gelesen werden"
