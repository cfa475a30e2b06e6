/*
 * Builds the user-facing texts that announce a sticker pack arriving in a room, moving to another
 * room, or returning to the depot. It also wraps the arrival text as `m.text` message JSON.
 * messageContent takes its text from body. body falls back to unnamed when the pack has no name.
 * Both arrival texts get their sticker-count phrase from count.
 */
package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.StickerPack
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object PackShareText {

    fun body(pack: StickerPack): String =
        if (pack.hasName) "Sticker-Pack „${pack.name}“ mit ${count(pack.stickers.size)} ist in diesen Raum umgezogen"
        else unnamed(pack.stickers.size)

    fun unnamed(stickers: Int): String =
        "Sticker-Pack ohne Namen mit ${count(stickers)} ist in diesen Raum umgezogen"

    /** Plain `m.text` message content announcing the pack. */
    fun messageContent(pack: StickerPack): String = buildJsonObject {
        put("msgtype", "m.text")
        put("body", body(pack))
    }.toString()

    fun movedMessage(packLabel: String, roomName: String): String =
        "„$packLabel“ wohnt jetzt in $roomName"

    fun backHomeMessage(packLabel: String): String =
        "„$packLabel“ steht wieder im Depot"

    private fun count(stickers: Int): String =
        if (stickers == 1) "1 Sticker" else "$stickers Sticker"
}
