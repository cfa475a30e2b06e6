@file:JvmName("RoomPackDiscoveryKt")

package de.quavilin.pikopop.core.matrix.rust

/** In-flight cap for concurrent room state reads. */
internal const val DISCOVERY_CONCURRENCY: Int = 6

/** Per-room timeout for state reads, in milliseconds. */
internal const val DISCOVERY_ROOM_TIMEOUT_MILLIS: Long = 8_000
