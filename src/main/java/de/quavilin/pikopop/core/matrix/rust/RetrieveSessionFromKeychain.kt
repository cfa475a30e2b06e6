package de.quavilin.pikopop.core.matrix.rust

import kotlinx.coroutines.CoroutineScope

import org.matrix.rustcomponents.sdk.Session

/**
 * Liefert die gespeicherte Sitzung für [userId] als SDK-Sitzung.
 * Fehlt sie oder gehört sie einem anderen Nutzer, wird eine IllegalArgumentException geworfen.
 */
internal class RetrieveSessionFromKeychain(
    private val repository: RustMatrixRepository,
    private val userId: String,
) : suspend (CoroutineScope) -> Session {

    /**
     * The scope is unused and only satisfies the suspend (CoroutineScope) signature.
     */
    override suspend fun invoke(scope: CoroutineScope): Session {
        val stored = repository.sessionStore.read()
        // A stored session belonging to another user counts as missing, so it is never returned
        // for this userId.
        require(stored != null && stored.userId == userId) {
            "keine gespeicherte Sitzung für $userId"
        }
        return stored.toSdk()
    }
}
