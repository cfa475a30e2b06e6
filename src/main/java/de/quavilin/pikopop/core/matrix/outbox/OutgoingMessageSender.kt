package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import kotlinx.coroutines.flow.Flow
import java.util.UUID

const val QUEUE_NOT_ENABLED = "Die Sendewarteschlange konnte nicht eingeschaltet werden"

const val SEND_FAILED_WITHOUT_REASON = "Die Nachricht konnte nicht gesendet werden"

/**
 * recoverable searches error reasons for this exact text, ignoring case. Rewording it changes
 * which failures are retried.
 */
const val NO_SESSION_FOR_SEND = "Ohne Sitzung kann nicht gesendet werden"

const val NOT_IN_QUEUE = "Diese Nachricht liegt nicht mehr in der Warteschlange"

/**
 * Senden, das den Ersatzpuffer speist.
 *
 * Wird die Nachricht nicht angenommen, wird sie festgehalten statt verworfen.
 */
class OutgoingMessageSender(
  private val opener: TimelineOpener,
  private val outbox: OutboxStore,
  private val sendQueue: SendQueue,
  private val session: SessionGate,
  private val clock: () -> Long = System::currentTimeMillis,
  private val newId: () -> String = { UUID.randomUUID().toString() },
) {
  /** Was gerade auf den Ersatz wartet. */
  fun pending(): Flow<List<PendingSend>> = outbox.observe()

  /** Verschickt einen Text; scheitert das, wird er festgehalten. */
  suspend fun sendText(roomId: String, body: String): SendAttempt =
    queueOnRefusal(roomId, body) { openAndSend(roomId, body) }

  /**
   * Für Nachrichtenarten, die nicht als Text gesendet werden; [send] übernimmt das eigentliche
   * Senden. Liefert es `null`, gilt das als Ausfall.
   */
  suspend fun sendThrough(
    roomId: String,
    body: String,
    send: suspend () -> Result<Unit>?,
  ): SendAttempt =
    queueOnRefusal(roomId, body) {
      // A null from send counts as a failure with the generic text, while a successful Result
      // yields null, which means accepted.
      val result = send() ?: return@queueOnRefusal FALLBACK
      result.exceptionOrNull()?.let { it.message ?: FALLBACK }
    }

  private suspend fun queueOnRefusal(
    roomId: String,
    body: String,
    send: suspend () -> String?,
  ): SendAttempt {
    // Checks run in order and stop at the first non-null cause, so without a session the queue is
    // never enabled and nothing is sent. Null means accepted.
    val refusal = sessionRefusal() ?: queueRefusal() ?: send()
    if (refusal == null) return SendAttempt.Accepted
    val now = clock()
    // Each refusal gets a fresh id, so refusing the same text twice parks two separate entries.
    val parked = PendingSend(id = newId(), roomId = roomId, body = body, composedAtMillis = now, nextAttemptAtMillis = now)
    // Der eben gescheiterte Versuch wird gleich eingerechnet.
    val held = OutboxRules.afterAttempt(parked, now, refusal, OutboxRules.recoverable(refusal))
    outbox.put(held)
    return SendAttempt.Queued(held)
  }

  /** Versucht alle fälligen Einträge und zählt die zugestellten. */
  suspend fun flush(): Int {
    var restored = 0
    // Only entries due at this clock reading are tried. Failures stay stored and are not counted.
    for (entry in OutboxRules.due(outbox.pending(), clock())) {
      if (deliver(entry) == null) restored++
    }
    return restored
  }

  /** Manueller Neuversuch eines festgehaltenen Eintrags. */
  suspend fun retry(id: String): Result<Unit> {
    val entry =
      outbox.pending().firstOrNull { it.id == id }
        ?: return Result.failure(IllegalStateException("Diese Nachricht liegt nicht mehr in der Warteschlange"))
    val cleared = OutboxRules.afterManualRetry(entry, clock())
    // The cleared entry is stored before delivering, so it stays stored even if delivery throws.
    outbox.put(cleared)
    return deliver(cleared)?.let { Result.failure(IllegalStateException(it)) } ?: Result.success(Unit)
  }

  /** Entfernt den Eintrag aus dem Ersatzpuffer. */
  suspend fun discard(id: String) {
    outbox.remove(id)
  }

  private suspend fun deliver(entry: PendingSend): String? {
    val fault =
      sessionRefusal() ?: queueRefusal() ?: openAndSend(entry.roomId, entry.body)
    if (fault != null) {
      // A failed entry is kept and rewritten with this attempt counted. Only success removes it.
      outbox.put(OutboxRules.afterAttempt(entry, clock(), fault, OutboxRules.recoverable(fault)))
      return fault
    }
    outbox.remove(entry.id)
    return null
  }

  private suspend fun sessionRefusal(): String? =
    if (session.ensure()) null else "Ohne Sitzung kann nicht gesendet werden"

  // Die Sendewarteschlange muss eingeschaltet sein; ihr Fehler wird zur Ablehnung.
  private suspend fun queueRefusal(): String? =
    sendQueue.enable().onFailure { return it.message ?: "Die Sendewarteschlange konnte nicht eingeschaltet werden" }.let { null }

  /**
   * Öffnet, sendet, schließt; das Ergebnis ist die Ursache des Ausfalls oder `null`.
   */
  private suspend fun openAndSend(roomId: String, body: String): String? {
    val timeline = opener.open(roomId).getOrElse {
      return it.message ?: FALLBACK
    }
    val rejection =
      try {
        timeline.sendText(body).exceptionOrNull()
      } finally {
        // The timeline is closed whether sendText returns or throws. A thrown exception is not
        // turned into a cause.
        timeline.close()
      }
    return rejection?.let { it.message ?: FALLBACK }
  }

  private companion object {
    const val FALLBACK = "Die Nachricht konnte nicht gesendet werden"
  }
}
