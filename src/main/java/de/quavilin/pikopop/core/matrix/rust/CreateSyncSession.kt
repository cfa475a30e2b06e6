/*
 * Builds a sync session from the restored client's finished sync service.
 */
package de.quavilin.pikopop.core.matrix.rust

internal suspend fun RustMatrixRepository.createSyncSession(): RustSyncSession {
    val sync = restoredClient().syncService().finish()
    return RustSyncSession(sync)
}
