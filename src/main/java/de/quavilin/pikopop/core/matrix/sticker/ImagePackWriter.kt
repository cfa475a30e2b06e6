/*
 * Applies one PackEdit to stored image-pack JSON and returns the new content as a PackWrite string
 * without writing anything itself. apply parses the current content, pulls out the images and pack
 * objects, then dispatches on the edit kind. Every successful branch ends in rebuild, which
 * overlays the new images and pack onto the parsed root, so other top-level keys pass through
 * unchanged. Failures are Result.failure with an IllegalStateException carrying one of the
 * messages from ImagePackWriterKt.
 */
package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackWrite
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Schreibt Image-Pack-JSON. Das **gelesene** Content wird weitergereicht,
 * damit Felder unbekannten Formats erhalten bleiben; ein nicht lesbares
 * Bestandspack wird **nicht** überschrieben.
 */
object ImagePackWriter {
    /**
     * Holds the same string as IM_PONIES_USER_EMOTES; apply does not read it.
     */
    const val USER_PACK_TYPE = "im.ponies.user_emotes"

    /**
     * Fails only for unreadable content, a taken shortcode on AddImage or an unknown shortcode on
     * RemoveImage; every other edit succeeds.
     */
    fun apply(currentJson: String?, edit: PackEdit): Result<PackWrite> {
        // Null means no pack exists yet, so editing starts from an empty object; non-null text
        // that is not a JSON object aborts instead of being replaced.
        val root = when (currentJson) {
            null -> JsonObject(emptyMap())
            else -> parse(currentJson)
                ?: return Result.failure(IllegalStateException(PACK_UNREADABLE))
        }
        // A missing images or pack key counts as empty, so rebuild always writes both keys.
        val images = root["images"]?.jsonObjectOrNull() ?: JsonObject(emptyMap())
        val pack = root["pack"]?.jsonObjectOrNull() ?: JsonObject(emptyMap())

        // Builds a PackWrite from the rebuilt string alone, leaving its other fields at their
        // defaults; pack defaults to the unchanged pack object.
        fun rebuilt(newImages: JsonObject, newPack: JsonObject = pack) =
            PackWrite(rebuild(root, newImages, newPack))

        // This when has no else branch, so a new PackEdit kind must be handled here before it
        // compiles.
        return when (edit) {
            is PackEdit.AddImage -> {
                // Unlike MergeImages, AddImage never picks another shortcode: a taken one fails
                // even if its url matches.
                if (edit.image.shortcode in images) {
                    Result.failure(IllegalStateException(SHORTCODE_TAKEN))
                } else {
                    val newImages = JsonObject(images + (edit.image.shortcode to imageObject(edit.image)))
                    Result.success(PackWrite(rebuild(root, newImages, pack), listOf(edit.image.shortcode)))
                }
            }
            is PackEdit.MergeImages -> mergeImages(root, images, pack, edit.images, edit.displayName)
            is PackEdit.Rename -> Result.success(rebuilt(images, pack.renamed(edit.displayName)))
            // Clears only images; the pack object, including display_name, is kept.
            PackEdit.RemoveAllImages -> Result.success(rebuilt(JsonObject(emptyMap())))
            is PackEdit.RemoveImage -> when (edit.shortcode) {
                // Removing an absent shortcode fails rather than succeeding as a no-op.
                !in images -> Result.failure(IllegalStateException(SHORTCODE_UNKNOWN))
                else -> Result.success(rebuilt(JsonObject(images - edit.shortcode)))
            }
        }
    }

    /**
     * Übernimmt [incoming] in die Sammlung: Ein belegtes Kürzel mit gleicher
     * `url` gilt als schon vorhanden; meint es eine *andere* Grafik, wird auf
     * ein freies `"<kürzel>-N"` ausgewichen statt abgewiesen.
     */
    private fun mergeImages(
        root: JsonObject,
        images: JsonObject,
        pack: JsonObject,
        incoming: List<PackImageDraft>,
        displayName: String?,
    ): Result<PackWrite> {
        // A mutable copy, so shortcodes added by earlier drafts are seen by later ones in both the
        // url check and freeShortcode.
        val updated = images.toMutableMap()
        val added = mutableListOf<String>()
        val retargeted = mutableListOf<Pair<String, String>>()
        val alreadyPresent = mutableListOf<String>()
        incoming.forEach { draft ->
            val existing = updated[draft.shortcode]?.jsonObjectOrNull()
            when {
                // Example: images {a: url1} with incoming a→url1, a→url2, b→url3 gives
                // alreadyPresent [a], added [a-2, b], retargeted [(a, a-2)].
                existing == null -> {
                    updated[draft.shortcode] = imageObject(draft)
                    added += draft.shortcode
                }
                // Only the url is compared; a differing body or info still counts as already
                // present.
                existing["url"]?.stringOrNull() == draft.mxcUri ->
                    alreadyPresent += draft.shortcode
                else -> {
                    val fresh = freeShortcode(draft.shortcode, updated.keys)
                    updated[fresh] = imageObject(draft)
                    added += fresh
                    retargeted += draft.shortcode to fresh
                }
            }
        }
        // A null displayName leaves the pack as it is; a blank one removes display_name through
        // renamed.
        val newPack = displayName?.let { pack.renamed(it) } ?: pack
        return Result.success(PackWrite(rebuild(root, JsonObject(updated), newPack), added, retargeted, alreadyPresent))
    }

    /** `"<wunsch>-2"`, `"-3"`, … — das erste Kürzel, das im Pack frei ist. */
    private fun freeShortcode(wanted: String, taken: Set<String>): String =
        generateSequence(2) { it + 1 }
            .map { "$wanted-$it" }
            .first { it !in taken }

    /** Bild-Eintrag mit `url`, optionalem `body` und `info` (Maße, MIME-Typ, Größe). */
    private fun imageObject(draft: PackImageDraft): JsonObject = buildJsonObject {
        // info is always written, as an empty object when width, height, mimeType and sizeBytes
        // are all null.
        put("url", draft.mxcUri)
        // Blank bodies are left out instead of being written as empty strings.
        draft.body?.takeIf { it.isNotBlank() }?.let { put("body", it) }
        put("info", buildJsonObject {
            draft.width?.let { put("w", it) }
            draft.height?.let { put("h", it) }
            draft.mimeType?.let { put("mimetype", it) }
            draft.sizeBytes?.let { put("size", it) }
        })
    }

    /**
     * Trims the name; null or whitespace-only input removes display_name rather than storing an
     * empty value.
     */
    private fun JsonObject.renamed(displayName: String?): JsonObject {
        val name = displayName?.trim()?.takeIf { it.isNotEmpty() }
        return if (name == null) {
            JsonObject(this - "display_name")
        } else {
            JsonObject(this + ("display_name" to JsonPrimitive(name)))
        }
    }

    /**
     * In Map plus the later pair wins, so images and pack replace their old values while every
     * other root key keeps its value.
     */
    private fun rebuild(root: JsonObject, images: JsonObject, pack: JsonObject): String =
        JsonObject(root + ("images" to images) + ("pack" to pack)).toString()

    /**
     * Any parse error or a top-level non-object such as an array becomes null, which apply turns
     * into PACK_UNREADABLE.
     */
    private fun parse(json: String): JsonObject? =
        runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull()
}
