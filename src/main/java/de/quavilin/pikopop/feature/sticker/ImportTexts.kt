/*
 * Keeps the import page's German wording in one place, with fixed labels as constants and counted
 * messages built from the numbers passed in.
 */
package de.quavilin.pikopop.feature.sticker

/** Die Texte der Import-Seite. */
object ImportTexts {
    const val TITLE = "Pack importieren"
    const val PICK = "Zip-Archiv wählen"
    const val PACK_NAME = "Name des Packs"
    const val NEW_PACK_NOTE = "Der Import legt ein eigenes Pack im Depot an"
    const val IMPORT = "Importieren"
    const val NOT_ADDED = "Hochgeladen, aber nicht im Pack — nochmal importieren"

    fun importable(count: Int): String = if (count == 1) "1 Sticker zum Importieren" else "$count Sticker zum Importieren"

    fun progress(done: Int, total: Int): String = "$done von $total hochgeladen"

    fun imported(count: Int): String = if (count == 1) "1 Sticker importiert" else "$count Sticker importiert"

    /**
     * Names are joined with comma and space, so ["a", "b"] gives "Schon im Pack: a, b"; an empty
     * list leaves nothing after the colon.
     */
    fun skipped(shortcodes: List<String>): String = "Schon im Pack: ${shortcodes.joinToString(", ")}"
}
