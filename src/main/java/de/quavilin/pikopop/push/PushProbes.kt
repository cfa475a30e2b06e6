package de.quavilin.pikopop.push

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Rendezvous für den Zustellungstest: wer auf eine Antwort wartet, bleibt stehen, bis sie
 * ankommt — aber nur so lange, bis die Wartezeit um ist.
 */
@Singleton
class PushProbes @Inject constructor() {

    /** Versuche, die noch auf ihre Antwort warten. */
    val waiting: Int get() = tickets.size

    /**
     * Tickets stay until close(); neither answer() nor await() removes one, so every open() needs
     * a matching close().
     */
    private val tickets = ConcurrentHashMap<String, CompletableDeferred<Unit>>()

    /** Öffnet einen neuen Versuch und gibt seine Eingabe zurück. */
    fun open(): String = UUID.randomUUID().toString().also { tickets[it] = CompletableDeferred() }

    /** Die Eingabe holt ihre Antwort ab. Eine Antwort ohne offene Eingabe wird ignoriert. */
    fun answer(nonce: String) { tickets[nonce]?.complete(Unit) }

    /**
     * Hat die Eingabe ihre Antwort geholt, bevor [timeoutMillis] um ist?
     * Ohne offenen Versuch ist die Antwort sofort "nein".
     */
    suspend fun await(nonce: String, timeoutMillis: Long): Boolean {
        // Looked up once: if close() runs meanwhile, the wait continues until the timeout.
        val ticket = tickets[nonce] ?: return false
        // A completed deferred stays completed, so an answer that arrives before await() still
        // counts. On timeout the result is null, which gives false.
        return withTimeoutOrNull(timeoutMillis) { ticket.await() } != null
    }

    /** Schließt einen Versuch. Eine Antwort, die danach noch kommt, findet niemanden mehr. */
    fun close(nonce: String) { tickets.remove(nonce) }
}
