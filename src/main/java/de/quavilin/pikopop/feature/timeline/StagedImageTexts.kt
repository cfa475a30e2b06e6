/*
 * Holds the German texts for the image-sending step; StagedImage takes its size fallback, progress
 * marker and metadata notice from here.
 */
package de.quavilin.pikopop.feature.timeline

/**
 * Texte für das Senden von Bildern.
 */
object StagedImageTexts {

    const val CANCEL = "Abbrechen"

    const val CAPTION_LABEL = "Beschreibung (optional)"

    const val COMPRESS = "Bilder komprimieren"

    /**
     * StagedImage.note shows this instead of a kept or failed compression note whenever the format
     * requires compression.
     */
    const val METADATA_NEEDS_COMPRESSION =
        "Metadaten lassen sich bei diesem Format nur durch Komprimieren entfernen, so kann das Bild nicht gesendet werden"

    const val RUNNING = "wird komprimiert \u2026"

    const val UNKNOWN_SIZE = "Größe unbekannt"
}
