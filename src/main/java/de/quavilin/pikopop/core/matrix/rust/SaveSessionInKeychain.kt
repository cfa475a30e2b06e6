/*
 * Persists the SDK session in the repository's session store in its domain form, which
 * RetrieveSessionFromKeychain later reads and converts back with toSdk.
 */
package de.quavilin.pikopop.core.matrix.rust

import kotlinx.coroutines.CoroutineScope

import org.matrix.rustcomponents.sdk.Session

/**
 * Schreibt die SDK-Sitzung als Domänenmodell in den SessionStore.
 */
internal class SaveSessionInKeychain(
    private val repository: RustMatrixRepository,
    private val session: Session,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repository.sessionStore.write(session.toDomain())
    }
}
