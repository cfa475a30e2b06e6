/*
 * Streams the current appearance as a Flow and changes its theme or brightness through suspending
 * writes.
 */
package de.quavilin.pikopop.core.designsystem

import kotlinx.coroutines.flow.Flow

/**
 * The user's visual choices.
 */
interface AppearancePreferences {
    fun appearance(): Flow<PikoAppearance>

    suspend fun setTheme(id: PikoThemeId)
    suspend fun setBrightness(brightness: PikoBrightness)
}
