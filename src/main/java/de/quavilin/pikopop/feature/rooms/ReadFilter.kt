package de.quavilin.pikopop.feature.rooms

/**
 * Filter der Chat-Liste: alle Räume oder nur ungelesene.
 */
enum class ReadFilter {
    /**
     * name() and valueOf() use these constant names.
     */
    ALLE,
    UNGELESEN,
}
