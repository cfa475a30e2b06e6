package de.quavilin.pikopop.core.media

/** Wahl des WebP-Formats nach API-Stufe. */
object WebpFormat {
    /** Der MIME-Typ der erzeugten Bilder. */
    const val MIME_TYPE = "image/webp"

    /** API-Stufe, ab der WEBP_LOSSY verfügbar ist. */
    private const val LOSSY_CONSTANT_API = 30

    /**
     * Ab [LOSSY_CONSTANT_API] verlustbehaftetes WebP, darunter das alte WEBP-Format.
     */
    fun choiceFor(sdkInt: Int): CompressChoice =
        if (sdkInt >= LOSSY_CONSTANT_API) CompressChoice.WebpLossy else CompressChoice.WebpLegacy
}
