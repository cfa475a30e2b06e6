package de.quavilin.pikopop.core.media

/** Output encoding for compressed pictures. */
enum class CompressChoice {
    /**
     * Declaration order fixes ordinal values, so reordering changes ordinal and compareTo.
     */
    WebpLossy,
    WebpLegacy,
}
