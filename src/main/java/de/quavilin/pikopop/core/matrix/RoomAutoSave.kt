package de.quavilin.pikopop.core.matrix

/** Per-room auto-save policy. */
enum class RoomAutoSave {
    /** auto-save if members ≤ limit; no limit = every room */
    Default,

    /** always, even without the global opt-in and even above the limit */
    Always,

    /** never, also against the global opt-in */
    Never,
}
