package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.VideoQuality
import kotlinx.coroutines.flow.Flow

/** Device-local video quality preference. */
interface VideoPreferences {

  /** The selected video quality. */
  fun videoQuality(): Flow<VideoQuality>

  /** Update the selected video quality. */
  suspend fun setVideoQuality(quality: VideoQuality)
}
