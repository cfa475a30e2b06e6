/*
 * Reads the client's current session, persists it, and reports whether its access token differs
 * from the stored session's token.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.RefreshResult
import org.matrix.rustcomponents.sdk.Client

internal suspend fun RustMatrixRepository.refreshSession(
    client: Client,
    stored: MatrixSession,
): RefreshResult {
    val refreshed = client.session().toDomain()
    // The write happens before the comparison, so the store holds the client's session even when
    // the token is unchanged.
    sessionStore.write(refreshed)
    // An unchanged access token means no refresh took place.
    return if (refreshed.accessToken == stored.accessToken) RefreshResult.NoRefreshToken else RefreshResult.Refreshed
}
