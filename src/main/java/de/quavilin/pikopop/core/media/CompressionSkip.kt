package de.quavilin.pikopop.core.media

/** Why compression was skipped and the original kept. */
enum class CompressionSkip {
    /** The source is animated. */
    Animated,
    /** The source is transparent. */
    Transparent,

    /** The source could not be decoded. */
    NotDecodable,

    /** No re-encode came out smaller than the original. */
    NotSmaller,
}
