package de.quavilin.pikopop.feature.timeline

/** Sätze aus dem Vertrauensbereich. */
object TimelineTrustTexts {
    /**
     * const, so this text is inlined at compile time wherever it is used.
     */
    const val ALL_VERIFIED = "Alle Teilnehmenden sind verifiziert"
}
