/*
 * Three mutually exclusive modes; declaration order fixes ordinals, AllMessages 0 to Muted 2.
 */
package de.quavilin.pikopop.core.matrix.model

/**
 * Per-room notification mode.
 */
enum class RoomNotifyMode {
    AllMessages,
    MentionsAndKeywords,
    Muted,
}
