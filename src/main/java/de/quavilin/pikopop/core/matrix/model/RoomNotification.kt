/*
 * Immutable value describing one notification: room, event, sender, body, timestamp and flags;
 * avatar URLs may be null.
 */
package de.quavilin.pikopop.core.matrix.model

import kotlinx.serialization.Serializable

/**
 * Decoding tolerates absent defaulted properties, which then take their defaults.
 */
@Serializable
data class RoomNotification(
    val roomId: String,
    val eventId: String,
    val roomName: String,
    val roomAvatarUrl: String? = null,
    val senderId: String,
    val senderName: String,
    val senderAvatarUrl: String? = null,
    val body: String,
    val timestampMillis: Long,
    val isDirect: Boolean = false,
    val isNoisy: Boolean = false,
    val isInvitation: Boolean = false,
    val isReadable: Boolean = true,
    val isOwn: Boolean = false,
    val isPending: Boolean = false,
)
