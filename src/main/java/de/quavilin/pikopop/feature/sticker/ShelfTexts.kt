/*
 * Holds the sticker shelf's fixed German labels, messages and confirmation texts as constants,
 * plus a few functions that build text from numbers or names. The size text picks its unit by
 * threshold. The meta text joins the count, the size and an optional animation hint with a middle
 * dot. The question functions wrap the given label or shortcode in German quotation marks.
 */
package de.quavilin.pikopop.feature.sticker

import java.util.Locale

/**
 * Every string the shelf puts on screen, in one place.
 */
object ShelfTexts {
    const val TITLE: String = "Sticker-Regal"
    const val CLOSE: String = "Schließen"

    const val EMPTY: String = "Noch kein Pack — mach den ersten Sticker"
    const val NO_NAME: String = "Dieses Pack hat keinen Namen"
    const val HIDDEN_IN_PICKER: String = "Im Sticker-Wähler versteckt"

    const val BACK_TO_DEPOT: String = "Zurück ins Depot"

    const val INSTALLED: String = "Installiert"

    const val IMPORT_PACK: String = "Importieren"
    const val REMOVE: String = "Entfernen"

    const val DELETE_TITLE: String = "Sticker löschen?"
    const val DELETE_STICKER: String = "Sticker löschen"
    const val DELETE: String = "Löschen"

    const val UNREADABLE: String = "Der Sticker-Vorrat konnte nicht gelesen werden"
    const val LOADING: String = "Das Regal wird gelesen …"

    const val LOOKING_FOR_ROOMS: String = "Wird gesucht …"
    const val LOOKING_FOR_PACKS: String = "Packs in deinen Chats werden gesucht …"
    const val NO_ROOM_TAKES_A_PACK: String = "In keinem Chat darfst du ein Pack ablegen"

    const val SHOW: String = "Wieder zeigen"
    const val HIDE: String = "Verstecken"

    const val MOVE: String = "Umziehen"
    /**
     * Joining two literals with + is still a compile-time constant expression, so this can stay a
     * const val.
     */
    const val MOVE_WARNING: String =
        "Ein Pack wohnt in genau einem Raum. Nach dem Umzug liegt es nur noch dort, " +
            "und wer den Raum verlässt, hat es nicht mehr."

    const val CLEAR_OLD_PLACE: String = "Alten Platz räumen"

    const val MOVE_UP: String = "Pack nach oben"
    const val MOVE_DOWN: String = "Pack nach unten"
    const val ADOPT: String = "Übernehmen"

    const val NEW_STICKER: String = "Sticker"
    const val OPEN_STICKER: String = "Sticker öffnen"
    const val CANCEL: String = "Abbrechen"
    const val OWN_PACKS: String = "Deine Packs"

    const val SIZE_UNKNOWN: String = "Größe unbekannt"
    const val MAYBE_ANIMATED: String = "Animation möglich"

    /**
     * Any count other than 1 is interpolated, so 0 gives "0 Sticker" and a negative count passes
     * through unchanged.
     */
    fun stickerCount(count: Int): String =
        if (count == 1) "1 Sticker" else "$count Sticker"

    /**
     * Byte count as MB or KB with one decimal (German format), below 1 KB as plain bytes.
     */
    fun size(bytes: Long): String =
        when {
            // The thresholds are 1,048,576 and 1,024, so the units are binary, and Locale.GERMANY
            // gives a decimal comma: 1,572,864 bytes become "1,5 MB" and 1,536 bytes become "1,5
            // KB".
            bytes >= 1_048_576L -> "%.1f MB".format(Locale.GERMANY, bytes / 1_048_576.0)
            // 1,023 bytes stay in the plain branch as "1023 B", while 1,024 gives "1,0 KB";
            // negative values also fall through to bytes.
            bytes >= 1_024L -> "%.1f KB".format(Locale.GERMANY, bytes / 1_024.0)
            else -> "$bytes B"
        }

    /**
     * Sticker count, size (or "unknown") and, if set, the animation hint, joined with " · ".
     */
    fun meta(
        count: Int,
        sizeBytes: Long?,
        mayBeAnimated: Boolean,
    ): String =
        listOfNotNull(
            stickerCount(count),
            sizeBytes?.let(::size) ?: SIZE_UNKNOWN,
            MAYBE_ANIMATED.takeIf { mayBeAnimated },
        ).joinToString(" · ")

    /** "+2 weitere" */
    fun more(count: Int): String = "+$count weitere"

    fun hidden(count: Int): String = "$count versteckt"

    const val STICKER_HIDDEN: String = "versteckt"

    /**
     * The label is inserted as given between „ and “, without trimming or escaping.
     */
    fun uninstallQuestion(label: String): String =
        "„$label“ wird hier nicht mehr angeboten. " +
            "Die alte Fassung bleibt in der Raum-Geschichte stehen."

    fun moveQuestion(label: String): String = "„$label“ wohin umziehen?"

    /**
     * The shortcode gets colons inside the quotes, so shortcode "cat" in pack "Tiere" reads
     * „:cat:“ verschwindet aus „Tiere“.
     */
    fun deleteQuestion(
        shortcode: String,
        packLabel: String,
    ): String =
        "„:$shortcode:“ verschwindet aus „$packLabel“, für alle, die das Pack benutzen. " +
            "Schon gesendete Sticker bleiben im Verlauf."
}
