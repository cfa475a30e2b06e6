package de.quavilin.pikopop.core.matrix.room

/** Anzeigedaten einer Raummitgliedschaft für Benennung und Avatare. */
internal data class RoomMemberPreview(
    val userId: String,
    val displayName: String?,
    val avatarUrl: String?,
)
