package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.ImagePackRead
import de.quavilin.pikopop.core.matrix.model.PackOrigin
import de.quavilin.pikopop.core.matrix.model.StickerPack
import kotlinx.serialization.json.JsonObject

/**
 * Liest Image-Pack-JSON zu [StickerPack]s. Unbekannte Felder werden
 * ignoriert.
 */
object ImagePackParser {

    /**
     * Parst einen einzelnen Pack. `null` = nicht lesbar (kein gültiges JSON
     * oder gar keine `images`-Map); ein Pack, in dem *jede* Grafik verworfen
     * wird, ist wie ein leerer Pack ebenfalls nicht einpflegbar → `null`.
     */
    fun parse(packId: String, json: String, origin: PackOrigin = PackOrigin.Account): StickerPack? {
        val root = with(StickerJson) { json.asJsonObject() } ?: return null
        val images = root["images"]?.jsonObjectOrNull() ?: return null
        // Image entries that are not objects are skipped silently.
        val stickers = images.mapNotNull { (shortcode, element) ->
            element.jsonObjectOrNull()?.let { StickerJson.packImage(packId, shortcode, it) }
        }
        if (stickers.isEmpty()) return null
        return StickerPack(
            id = packId,
            name = root.packField("display_name"),
            stickers = stickers,
            avatarUrl = root.packField("avatar_url"),
            origin = origin,
        )
    }

    /** Parst die Kandidaten zu verwertbaren Packs; Packs mit gleicher Grafik-Menge nur einmal. */
    fun packs(sources: List<Pair<String, String>>): List<StickerPack> = read(sources).packs

    /**
     * Wie [packs], meldet aber zusätzlich die Pack-IDs der Kandidaten, deren
     * Inhalt kein lesbares JSON-Objekt ist.
     */
    fun read(sources: List<Pair<String, String>>): ImagePackRead {
        val seen = mutableSetOf<Set<String>>()
        val packs = mutableListOf<StickerPack>()
        val unreadable = mutableListOf<String>()
        for ((packId, json) in sources) {
            val parsed = parse(packId, json)
            if (parsed != null) {
                // Packs with the same set of image URIs as an earlier pack are dropped. The first
                // one wins, so source order decides which pack survives.
                if (seen.add(parsed.stickers.map { it.source.mxcUri }.toSet())) packs += parsed
            } else if (with(StickerJson) { json.asJsonObject() } == null) {
                unreadable += packId
            }
        }
        return ImagePackRead(packs, unreadable)
    }

    /**
     * Blank metadata values count as absent.
     */
    private fun JsonObject.packField(name: String): String? =
        this["pack"]?.jsonObjectOrNull()?.get(name)?.stringOrNull()?.takeIf { it.isNotBlank() }
}
