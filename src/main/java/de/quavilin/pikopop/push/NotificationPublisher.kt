package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.push.NotificationDigest

/**
 * The contact point with the system's notifications for [NotificationCenter].
 */
interface NotificationPublisher {
    /** The digest currently shown in the Status Bar. */
    fun recall(): NotificationDigest

    /** @param sequence number of the change that produced this view. */
    fun publish(
        digest: NotificationDigest,
        sequence: Long,
    )

    /** @param sequence as [publish]. */
    fun withdrawAll(sequence: Long)
}
