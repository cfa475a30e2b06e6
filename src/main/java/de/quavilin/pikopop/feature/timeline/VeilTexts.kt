package de.quavilin.pikopop.feature.timeline

/**
 * Wording for veiled (blurred) images and videos.
 */
object VeilTexts {

    /** Explains that the image stays veiled in the chat, also for the sender. */
    const val IMAGE_SEND_HINT = "Das Bild ist im Chat unkenntlich, bis es angetippt wird. Auch für dich."

    /**
     * The image and video wordings differ only in the noun; keep them in step.
     */
    const val IMAGE_DESCRIPTION = "Bild, unkenntlich gemacht, zum Anzeigen antippen"

    /** Explains that the video stays veiled in the chat, also for the sender. */
    const val VIDEO_SEND_HINT =
        "Das Video ist im Chat unkenntlich, bis es angetippt wird. Auch für dich."

    const val VIDEO_DESCRIPTION = "Video, unkenntlich gemacht, zum Anzeigen antippen"

    const val SEND = "Unscharf senden"
    const val HINT = "Antippen zum Anzeigen"
}
