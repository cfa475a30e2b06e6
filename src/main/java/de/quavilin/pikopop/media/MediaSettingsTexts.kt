/*
 * Holds the German on-screen strings for the media settings screen: the title, the video-quality
 * label and hint, and the auto-save label, group-limit prefix and hint.
 */
package de.quavilin.pikopop.media

object MediaSettingsTexts {
    const val TITLE = "Medien"

    const val VIDEO_QUALITY = "Videoqualität"

    const val VIDEO_QUALITY_HINT =
        "Videos werden vor dem Senden auf diese Größe gebracht. " +
            "Kleinere Videos bleiben, wie sie sind."

    const val AUTO_SAVE = "Empfangene Bilder in der Galerie speichern"

    const val AUTO_SAVE_LIMIT = "In Gruppen bis"

    const val AUTO_SAVE_HINT =
        "Bilder, die dir geschickt werden, landen unter \u201eBilder/Piko Pop\u201c in einem Album " +
            "pro Chat. Auch Bilder aus verschlüsselten Chats liegen dort dann unverschlüsselt. " +
            "In der Rauminfo kannst du einzelne Chats ein- oder ausnehmen."
}
