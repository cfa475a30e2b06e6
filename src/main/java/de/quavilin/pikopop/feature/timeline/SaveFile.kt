package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.SavedFile
import de.quavilin.pikopop.core.media.SavedMedia
import de.quavilin.pikopop.core.media.SavedMediaName

/**
 * Downloads a plain file attachment and offers it to the system to save.
 *
 * @param attachment The file attachment to save.
 * @param source Where the attachment's bytes come from.
 */
internal suspend fun TimelinePresenter.saveFile(
    attachment: MessageContent.FileAttachment,
    source: MediaRef,
) {
    // Name and MIME type are computed once, so the download and the saved entry carry the same
    // values.
    val name = SavedMediaName.of(attachment, nowMillis())
    val mimeType = SavedMediaName.mimeTypeOf(attachment)
    // Any failure to fetch or open the file ends in one fixed message; the cause is dropped.
    repository.openMediaFile(source, name, mimeType).fold(
        onSuccess = { file ->
            val saved: SavedMedia = SavedFile(name, mimeType, path = file.path)
            offerToSave(saved, file)
        },
        onFailure = {
            reportSaveFailure("Die Datei konnte nicht gespeichert werden")
        },
    )
}
