package de.quavilin.pikopop.livelocation

/** Why a live-location run ended. */
enum class LiveLocationEnd {
    /** The user stopped the share, or it was never started. */
    Stopped,

    /** There was no session to broadcast through. */
    NoSession,

    /** The share reached its end time. */
    Expired,

    /** The account signed out or its session ended. */
    SignedOut,

    /** The positions ended or failed. */
    NoPosition,

    /** Location was switched off on the device. */
    LocationOff,

    /** The server reports the beacon as no longer live. */
    NotLive,
}
