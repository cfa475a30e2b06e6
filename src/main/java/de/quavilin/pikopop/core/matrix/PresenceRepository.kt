package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceWatcher
import kotlinx.coroutines.flow.Flow

/** Presence publishing and session-scoped observation. */
interface PresenceRepository {

    /** Publishes the own state message. */
    suspend fun publishPresence(presence: UserPresence): Result<Unit>

    /** Adds [userIds] to the observation the [owner] holds. */
    suspend fun watchPresenceOf(owner: PresenceWatcher, userIds: Collection<String>)

    /** The observed users' current states, keyed by user id. */
    fun observePresence(): Flow<Map<String, UserPresence>>
}
