package de.quavilin.pikopop.core.matrix.model

/**
 * One user-directory search hit.
 *
 * @property userId  The fully-qualified Matrix user id (`@name:server`).
 * @property displayName The profile display name, or null if the user has none set.
 * @property avatarUrl The raw `mxc://` avatar URL, or null.
 */
data class UserMatch(
    val userId: String,
    val displayName: String?,
    val avatarUrl: String?,
)
