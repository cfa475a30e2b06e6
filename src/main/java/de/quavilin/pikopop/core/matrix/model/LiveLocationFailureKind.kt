package de.quavilin.pikopop.core.matrix.model

/** The category of a failed live-location request. */
enum class LiveLocationFailureKind {
    /**
     * Each entry's name becomes the LiveLocationFailure message, so renaming an entry changes that
     * text.
     */
    NoSession,
    UnknownRoom,
    InvalidRequest,
    NotLive,
    NotFound,
    Redacted,
    Stripped,
    Network,
    Forbidden,
    Other,
}
