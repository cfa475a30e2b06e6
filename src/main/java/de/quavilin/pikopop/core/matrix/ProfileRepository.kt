package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.OwnProfile
import kotlinx.coroutines.flow.Flow

/** The own account profile surface. */
interface ProfileRepository {
    /** The own user id, display name and avatar. */
    suspend fun ownProfile(): Result<OwnProfile>

    /** Live view of [ownProfile]. */
    fun observeOwnProfile(): Flow<OwnProfile>

    /** Uploads [bytes] as the own avatar. */
    suspend fun setOwnAvatar(
        bytes: ByteArray,
        mimeType: String,
    ): Result<Unit>

    /** Removes the own avatar. */
    suspend fun removeOwnAvatar(): Result<Unit>
}
