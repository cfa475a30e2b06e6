@file:JvmName("RoomChannelsKt")

package de.quavilin.pikopop.core.matrix.push

/** Prefix of every per-room channel id. */
const val ROOM_CHANNEL_PREFIX = "piko-chat-"

/** Older prefix, still recognised so those channels can be deleted. */
const val LEGACY_ROOM_CHANNEL_PREFIX = "piko-room-"
