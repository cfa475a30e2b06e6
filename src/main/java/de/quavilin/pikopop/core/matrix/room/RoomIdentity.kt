package de.quavilin.pikopop.core.matrix.room

/**
 * Lesesicht auf die Identität eines Raums als reine Daten: Anzeigename und optionale Avatar-URL.
 */
data class RoomIdentity(val displayName: String, val avatarUrl: String?)
