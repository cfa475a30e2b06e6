/*
 * Holds the signed-in profile and derives its display label and whether it has an avatar.
 */
package de.quavilin.pikopop.core.matrix.model

/** The signed-in account's own Matrix profile. */
data class OwnProfile(
    val userId: String,
    val displayName: String?,
    val avatarUrl: String?,
) {
    /**
     * Null or blank names fall back to userId.
     */
    val label: String get() = displayName?.takeIf { it.isNotBlank() } ?: userId
    /**
     * True only when avatarMediaRef returns non-null for avatarUrl.
     */
    val hasAvatar: Boolean get() = avatarMediaRef(avatarUrl) != null
}
