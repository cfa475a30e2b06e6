package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.OwnProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.ProfileListener
import org.matrix.rustcomponents.sdk.UserProfile

/**
 * The own profile, read from the rust‑sdk; changes arrive through [updates].
 */
internal class OwnProfileSource(private val client: Client) {
    /** A one‑shot read of the current own profile. */
    suspend fun read(): OwnProfile =
        OwnProfile(
            userId = client.userId(),
            displayName = client.displayName(),
            avatarUrl = client.avatarUrl(),
        )

    /** Live updates; starts with a one‑shot read. Closing the flow unregisters the listener. */
    fun updates(): Flow<OwnProfile> =
        channelFlow {
            // The listener is registered before the first read, so a change during that read is
            // still delivered. It may then arrive before the initial profile.
            val handle =
                client.subscribeToOwnProfile(
                    object : ProfileListener {
                        override fun onUpdate(profile: UserProfile) {
                            // trySend drops an update instead of blocking when the channel is full
                            // or closed. runCatching keeps exceptions out of the sdk callback.
                            runCatching { trySend(profile.toDomain()) }
                        }
                    },
                )
            // If the initial read fails, the failure is swallowed and the flow waits for listener
            // updates.
            runCatching { send(read()) } // the current profile first
            awaitClose {
                // Each call is guarded on its own, so a failing cancel still lets destroy run.
                runCatching { handle.cancel() }
                runCatching { handle.destroy() }
            }
        }.flowOn(Dispatchers.IO)
}

private fun UserProfile.toDomain(): OwnProfile =
    OwnProfile(userId = userId, displayName = displayName, avatarUrl = avatarUrl)
