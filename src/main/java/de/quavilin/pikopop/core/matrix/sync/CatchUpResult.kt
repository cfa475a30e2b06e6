package de.quavilin.pikopop.core.matrix.sync

/** The outcome of a single catch-up run. */
enum class CatchUpResult {
    /** Reached the live tip. */
    CaughtUp,

    /** Timeboxed before reaching the live tip. */
    Incomplete,

    /** The account has no session; there is nothing to catch up. */
    NoSession,

    /** The run failed. */
    Failed,
}
