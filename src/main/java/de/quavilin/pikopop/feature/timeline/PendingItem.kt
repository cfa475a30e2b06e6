package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.outbox.PendingKind

/** A send still on this device, ready to show. */
data class PendingItem(val entry: PendingSend, val kind: PendingKind) {
    val id: String get() = entry.id
    val body: String get() = entry.body
    val reason: String get() = entry.lastReason.orEmpty()
    /**
     * Every kind other than Waiting, not only Failed, is labelled as not sent.
     */
    val label: String get() = when (kind) {
        PendingKind.Waiting -> PendingSendTexts.WAITING
        else -> PendingSendTexts.FAILED
    }
    /** Only a failed send can be retried. */
    val canRetry: Boolean get() = kind == PendingKind.Failed
    /** Any unsent entry can be discarded. */
    val canDiscard: Boolean get() = true
}
