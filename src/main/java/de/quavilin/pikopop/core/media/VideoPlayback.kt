/*
 * Opens one message video at a time through the media repository and publishes its state as a
 * nullable state flow. open first calls close, then either fails at once or bumps a generation
 * counter and loads the file in a coroutine. The result is applied only if no later open or close
 * has changed the generation; otherwise the loaded file is closed. close releases the held file
 * and resets the state to null.
 */
package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MessageContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Lädt genau ein Video zurzeit und räumt dabei das vorige auf.
 */
class VideoPlayback(
    private val repository: MediaRepository,
    private val scope: CoroutineScope,
) {
    private val states = MutableStateFlow<VideoPlaybackState?>(null)

    fun state(): StateFlow<VideoPlaybackState?> = states.asStateFlow()

    private var opened: MediaFile? = null
    private var generation = 0L

    fun open(video: MessageContent.Video) {
        close()

        val source = video.source
        // A missing source or an unplayable MIME type fails without starting a load.
        if (source == null || !MediaSizing.canPlay(video.mimeType)) {
            states.value = VideoPlaybackState.Failed(video, VIDEO_NOT_PLAYABLE)
            return
        }

        // Remembers this request's number, which the coroutine compares against generation after
        // loading.
        val wanted = ++generation
        states.value = VideoPlaybackState.Opening(video)

        scope.launch {
            val mimeType = SavedMediaName.mimeTypeOf(video)
            val fileName = video.fileName ?: OutgoingMediaNaming.fileNameFor(mimeType, OutgoingMediaNaming.VIDEO_STEM)
            val media = repository.openMediaFile(source, fileName, mimeType)

            // Inzwischen wurde ein anderes Video gewählt; diese Datei wird nicht mehr gebraucht.
            if (generation != wanted) {
                runCatching { media.getOrNull()?.close() }
                return@launch
            }

            states.value =
                media.fold(
                    onSuccess = { file ->
                        opened = file
                        VideoPlaybackState.Ready(video, file.path)
                    },
                    onFailure = {
                        VideoPlaybackState.Failed(video, VIDEO_LOAD_FAILED)
                    },
                )
        }
    }

    /** Gibt die offene Datei frei und setzt den Zustand zurück. */
    fun close() {
        // Any load still in flight now sees a different generation and discards its result.
        generation++
        opened?.let { runCatching { it.close() } }
        opened = null
        states.value = null
    }
}
