/*
 * Persists and streams whether images get compressed, as a user setting.
 */
package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

interface ImagePreferences {
    fun compressImages(): Flow<Boolean>

    suspend fun setCompressImages(enabled: Boolean)
}
