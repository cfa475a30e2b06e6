package de.quavilin.pikopop.core.media

/**
 * ArchiveTexts.reason has an exhaustive when, so each new value needs a text there.
 */
enum class ArchiveRejectionReason {
    /** The name carries a path segment. */
    UnsafeName,

    /** Nothing to name the sticker by. */
    EmptyName,

    /** The shortcode already came up earlier in the archive. */
    DuplicateShortcode,

    /** Not an image, or an image Piko Pop cannot read. */
    NotAnImage,

    /** Too large for a sticker. */
    TooLarge,

    /** Larger than the server accepts. */
    OverServerLimit,
}
