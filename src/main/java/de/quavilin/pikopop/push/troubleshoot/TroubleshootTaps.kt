package de.quavilin.pikopop.push.troubleshoot

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

const val ACTION_TROUBLESHOOT_TAPPED = "de.quavilin.pikopop.action.TROUBLESHOOT_TAPPED"

/**
 * Carries "the test notification was tapped" to whoever collects [taps].
 *
 * A SharedFlow with no replay and a one-element buffer, so a tap is delivered
 * to current collectors only and never replayed to later ones.
 */
@Singleton
class TroubleshootTaps
    @Inject
    constructor() {
        // With one buffer slot, tryEmit does not suspend. A tap arriving while the slot is still
        // full is dropped.
        private val events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

        val taps: SharedFlow<Unit> = events.asSharedFlow()

        fun tapped() {
            // The result is ignored. With no collector the tap is simply lost.
            events.tryEmit(Unit)
        }

        /** Emits a tap only when [action] is [ACTION_TROUBLESHOOT_TAPPED]. */
        fun consume(action: String?) {
            if (action != ACTION_TROUBLESHOOT_TAPPED) return
            tapped()
        }
    }
