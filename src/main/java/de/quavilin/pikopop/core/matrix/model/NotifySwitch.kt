package de.quavilin.pikopop.core.matrix.model

/**
 * A global notification switch.
 */
enum class NotifySwitch { UserMention, RoomMention, Invitation }
