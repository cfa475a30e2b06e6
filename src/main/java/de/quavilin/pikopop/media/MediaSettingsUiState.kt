/*
 * Snapshot the media settings screen renders; a null quality or autoSave means no stored value has
 * arrived yet.
 */
package de.quavilin.pikopop.media

import de.quavilin.pikopop.core.matrix.AutoSaveSettings
import de.quavilin.pikopop.core.matrix.model.VideoQuality

data class MediaSettingsUiState(
    val quality: VideoQuality? = null,
    val autoSave: AutoSaveSettings? = null,
    val autoSaveAvailable: Boolean = true,
)
