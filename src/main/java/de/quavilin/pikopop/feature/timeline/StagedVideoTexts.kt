package de.quavilin.pikopop.feature.timeline

/** The words of the overlay asking what to do with a video that has just been picked. */
object StagedVideoTexts {
    const val CANCEL = "Abbrechen"
    const val CAPTION_LABEL = "Beschreibung (optional)"
    /**
     * Put before the estimated size in StagedVideo.sizeLabel, as in "→ etwa 4,1 MB".
     */
    const val ABOUT = "etwa"
    const val UNKNOWN_SIZE = "Größe unbekannt"

    /** "Video an … senden?" */
    fun title(room: String) = "Video an $room senden?"
}
