/*
 * Turns archive rejections and whole-archive refusals into German user-facing strings. It also
 * holds the fixed labels for picking an archive and for an import that found nothing usable.
 */
package de.quavilin.pikopop.core.media

object ArchiveTexts {
    const val PICK = "Zip-Archiv wählen"

    const val NOTHING_IMPORTABLE = "In diesem Archiv war kein Bild, das sich importieren lässt"

    /**
     * The when has no else branch, so adding a rejection reason without giving it a text fails to
     * compile.
     */
    fun reason(reason: ArchiveRejectionReason): String = when (reason) {
        ArchiveRejectionReason.UnsafeName -> "Der Name enthält einen Pfad"
        ArchiveRejectionReason.EmptyName -> "Ohne Kürzel lässt sich der Sticker nicht ansprechen"
        ArchiveRejectionReason.DuplicateShortcode -> "Dieses Kürzel kam im Archiv schon vor"
        ArchiveRejectionReason.NotAnImage -> "Das ist kein Bild, das Piko Pop lesen kann"
        ArchiveRejectionReason.TooLarge -> "Zu groß für einen Sticker"
        ArchiveRejectionReason.OverServerLimit -> "Größer als der Server annimmt"
    }

    fun refusal(refusal: ArchiveRefusal): String = when (refusal) {
        ArchiveRefusal.Unreadable -> "Diese Datei ließ sich nicht als Zip-Archiv lesen"
        // The 200 entries and 64 MB are literal text tied to no constant, so they must be edited
        // by hand if the refusal thresholds change.
        ArchiveRefusal.TooManyEntries -> "Das Archiv hat mehr als 200 Einträge"
        ArchiveRefusal.TooLarge -> "Das Archiv ist entpackt größer als 64 MB"
    }
}
