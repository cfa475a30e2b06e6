/*
 * Receives UnifiedPush callbacks and forwards each to the injected registrar or message handler.
 * Every forward runs as a coroutine in the injected scope, so the callback returns before the work
 * finishes. Incoming message bytes are first decoded as UTF-8 text.
 */
package de.quavilin.pikopop.push

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.unifiedpush.android.connector.FailedReason
import org.unifiedpush.android.connector.data.PushEndpoint
import org.unifiedpush.android.connector.data.PushMessage

// Empfängt endpoint/message/status vom Distributor im Hintergrund und reicht
// alles an die testbaren Bausteine weiter.
@AndroidEntryPoint
class PikoPushService : Hilt_PikoPushService() {

    @Inject lateinit var registrar: PushRegistrar
    @Inject lateinit var handler: PushMessageHandler
    @Inject lateinit var scope: CoroutineScope

    override fun onNewEndpoint(endpoint: PushEndpoint, instance: String) {
        // Only the endpoint's URL string is passed on.
        guarded { registrar.onEndpoint(endpoint.url) }
    }

    override fun onMessage(message: PushMessage, instance: String) {
        // If decoding throws, the callback returns and the handler never sees the message.
        val text = runCatching {
            String(message.content, Charsets.UTF_8)
        }.getOrElse { return } // technisch wertloser Inhalt
        guarded { handler.handle(text) }
    }

    override fun onRegistrationFailed(reason: FailedReason, instance: String) {
        // The enum constant's name is passed as a plain string.
        guarded { registrar.onRegistrationFailed(reason.name) }
    }

    override fun onUnregistered(instance: String) {
        guarded { registrar.onUnregistered() }
    }

    override fun onTempUnavailable(instance: String) {
        guarded { registrar.onTemporarilyUnavailable() }
    }

    // Startet den Block im Scope und verwirft jeden Fehler.
    private fun guarded(block: suspend () -> Unit) {
        // launch returns immediately, and runCatching swallows any exception the block throws.
        scope.launch { runCatching { block() } }
    }
}
