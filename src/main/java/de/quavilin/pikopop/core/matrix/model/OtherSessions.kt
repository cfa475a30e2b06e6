package de.quavilin.pikopop.core.matrix.model

/**
 * Whether this account has sessions on other devices.
 */
enum class OtherSessions {
    /** Not known. */
    Unknown,

    /** No other session exists. */
    None,

    /** At least one other session exists. */
    Available,
}
