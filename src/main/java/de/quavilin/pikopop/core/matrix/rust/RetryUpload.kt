/*
 * Resends an outgoing attachment through the timeline's send method that matches its runtime type.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage

/**
 * Branches are tried in order, so the first matching type wins, and any other payload returns a
 * failed Result instead of throwing.
 */
internal suspend fun retryUpload(payload: Any, roomTimeline: RustRoomTimeline): Result<Unit> =
    when (payload) {
        is OutgoingImage -> roomTimeline.sendImage(payload)
        is OutgoingFile -> roomTimeline.sendFile(payload)
        is OutgoingVideo -> roomTimeline.sendVideo(payload)
        is OutgoingVoiceMessage -> roomTimeline.sendVoiceMessage(payload)
        else -> Result.failure(IllegalStateException("Diese Nachricht kann nicht erneut gesendet werden"))
    }
