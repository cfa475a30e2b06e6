package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.OwnProfile
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

class RustMatrixRepository : MatrixRepository, SyncManagerOwner, PresenceOwner {

    /**
     * Starts logged out, so observers get the placeholder profile until a session is set.
     */
    private val sessions = MutableStateFlow<SessionState>(SessionState.LoggedOut)

    // Falls back to Unknown when the trust lookup fails.
    override suspend fun memberTrust(userId: String): MemberTrust =
        ffi { RustSecuritySource(restoredClient()).memberTrust(userId) }.getOrDefault(MemberTrust.Unknown)

    override suspend fun ownProfile(): Result<OwnProfile> =
        ffi { OwnProfileSource(restoredClient()).read() }

    /**
     * Each session change cancels the previous profile stream. Without a user id, a placeholder
     * with an empty userId is emitted and the client is never touched.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeOwnProfile(): Flow<OwnProfile> =
        sessions.flatMapLatest { session ->
            if (session.toAuthRefs()?.userId == null) flowOf(OwnProfile(displayName = null, avatarUrl = null, userId = ""))
            else ownProfileUpdates()
        }

    /**
     * The client is resolved when the flow is collected, not when this is called. flowOn moves
     * that lookup and the upstream updates onto the IO dispatcher.
     */
    private fun ownProfileUpdates(): Flow<OwnProfile> = flow {
        emitAll(OwnProfileSource(restoredClient()).updates())
    }.flowOn(Dispatchers.IO)

    override suspend fun setOwnAvatar(bytes: ByteArray, mimeType: String): Result<Unit> =
        ffi { restoredClient().uploadAvatar(mimeType, bytes) }.withAvatarReason()

    override suspend fun removeOwnAvatar(): Result<Unit> =
        ffi { restoredClient().removeAvatar() }.withAvatarReason()
}
