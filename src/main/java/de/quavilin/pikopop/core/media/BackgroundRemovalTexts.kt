package de.quavilin.pikopop.core.media

/** The texts shown to the user around "remove the background". */
object BackgroundRemovalTexts {

    /**
     * The only text here not tied to a BackgroundRemoval case.
     */
    const val HINT = "Auf dem Gerät, ML Kit"

    /** Shown while the model is still loading. */
    const val MODEL_LOADING = "Das Modell wird geladen — der Hintergrund kommt gleich"

    /** Shown for [BackgroundRemoval.NotReady]. */
    const val NOT_READY = "Das Modell ist noch nicht da — gleich nochmal versuchen"

    /** Shown for [BackgroundRemoval.NoSubject]. */
    const val NO_SUBJECT = "Kein Motiv erkannt — das Bild bleibt, wie es ist"

    /** Shown for [BackgroundRemoval.Unavailable]. */
    const val UNAVAILABLE = "Hintergrund entfernen ist auf diesem Gerät nicht verfügbar"
}
