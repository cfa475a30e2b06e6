package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.SavedMedia
import de.quavilin.pikopop.core.media.SavedMediaName
import de.quavilin.pikopop.core.media.SavedVideo

/**
 * Downloads a video and offers it to the system to save.
 *
 * @param video The video to save.
 * @param source Where the video's bytes come from.
 */
internal suspend fun TimelinePresenter.saveVideo(
    video: MessageContent.Video,
    source: MediaRef,
) {
    // The name also depends on the current time, not only on the video.
    val name = SavedMediaName.of(video, nowMillis())
    val mimeType = SavedMediaName.mimeTypeOf(video)
    // On failure only a fixed message is reported and the cause is dropped; on success the opened
    // file is handed on together with its path.
    repository.openMediaFile(source, name, mimeType).fold(
        onSuccess = { file ->
            val saved: SavedMedia = SavedVideo(name, mimeType, path = file.path)
            offerToSave(saved, file)
        },
        onFailure = {
            reportSaveFailure("Das Video konnte nicht gespeichert werden")
        },
    )
}
