package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.push.NotificationDigest

/** One digest update with the sequence number it was created under. */
internal data class DigestUpdate(
    val digest: NotificationDigest,
    val sequence: Long,
)
