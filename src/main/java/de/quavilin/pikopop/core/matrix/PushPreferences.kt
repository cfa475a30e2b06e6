package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

/**
 * UI-own push state: the local switch wish and the held distributor endpoint,
 * kept apart from the SDK's session store.
 */
interface PushPreferences {
    /** Watches the switch wish together with the endpoint. */
    fun state(): Flow<StoredPush>

    /** Reads the current state once. */
    suspend fun current(): StoredPush

    suspend fun setEndpoint(
        endpoint: String?,
        gatewayUrl: String?,
    )

    /**
     * Stores the local switch wish, read back through [state] and [current].
     */
    suspend fun setEnabled(enabled: Boolean)

    /** Stores the chosen distributor's package name. */
    suspend fun setDistributor(packageName: String?)
}
