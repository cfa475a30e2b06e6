package de.quavilin.pikopop.core.matrix.sync

import de.quavilin.pikopop.core.matrix.model.SyncState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Standardablaufzeit eines Background-Leases — kein Lease kann den Sync endlos offen halten. */
private const val LEASE_EXPIRY_MILLIS: Long = 120_000

private const val INITIAL_BACKOFF_MILLIS: Long = 1_000
private const val MAX_BACKOFF_MILLIS: Long = 60_000

/**
 * Koordinator für den Sync.
 *
 * Designregeln:
 * - Eine Quelle für den Sync-Zustand ([state]); alle Zustandswechsel laufen unter einem Mutex.
 * - Background-Arbeit hält Sync nur über einen benannten, expiry-gesicherten [SyncLease] offen.
 * - Idle: kein Background-Lease und App im Hintergrund ⇒ Sync stoppt. Ein abgelaufener Lease
 *   beendet Sync ebenfalls, sofern kein anderer Grund mehr besteht.
 * - Verbindungsfehler → [SyncState.Offline] + Backoff-Retry. Terminale Fehler →
 *   [SyncState.Error] ohne Retry.
 */
class SyncManager(
    private val factory: SyncSessionFactory,
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()
    private val states = MutableStateFlow<SyncState>(SyncState.Idle)

    /** Einziger Sync-Zustand. */
    val state: StateFlow<SyncState> = states.asStateFlow()

    private val sessions = MutableStateFlow<SyncSession?>(null)
    /** Aktuelle Sync-Session. */
    val currentSession: StateFlow<SyncSession?> = sessions.asStateFlow()

    private var inForeground = false
    private var hasSession = false
    /**
     * Maps lease id to its expiry job. Changed only while the mutex is held.
     */
    private val leases = mutableMapOf<Long, Job>()
    private var nextLeaseId = 1L
    private var observeJob: Job? = null
    private var retryJob: Job? = null
    private var wasSyncing = false
    private var backoffMillis = INITIAL_BACKOFF_MILLIS

    /** Anzahl tatsächlich erzeugter Sessions. */
    var createdSessionCount = 0
        private set

    /** Anzahl abgelaufener Leases. */
    var expiredLeaseCount = 0
        private set

    val hasRunningSession: Boolean get() = sessions.value != null
    val activeLeaseCount: Int get() = leases.size
    val currentBackoffMillis: Long get() = backoffMillis
    /**
     * Sync runs only with a session and either a foreground app or at least one lease.
     */
    private val wanted: Boolean get() = hasSession && (inForeground || leases.isNotEmpty())

    /**
     * Erwirbt einen expiry-gesicherten Background-Lease ([LEASE_EXPIRY_MILLIS] Standard) und
     * startet dabei Sync. Null, wenn keine Session verfügbar ist oder danach keine Sync-Session
     * läuft.
     */
    suspend fun acquireLease(reason: String, timeoutMillis: Long = LEASE_EXPIRY_MILLIS): SyncLease? =
        mutex.withLock {
            if (!hasSession) return@withLock null
            val id = nextLeaseId++
            val lease = SyncLease(this, id, reason)
            leases[id] = launchGuarded {
                delay(timeoutMillis)
                expireLease(id)
            }
            try {
                startLocked()
            } catch (cause: Exception) {
                leases.remove(id)?.cancel()
                // As on release: without this lease, a session that is no longer wanted stops.
                if (!wanted) stopLocked()
                throw cause
            }
            // Läuft faktisch kein Sync, darf kein Lease als wirksamer Datenvertrag an einen
            // Konsumenten gehen — sonst könnten dessen Reads irreführend lokal/stale werden.
            if (sessions.value == null) {
                // Reached when the session factory failed; that failure has already been reported.
                // The expiry job is cancelled so no lease is left behind.
                leases.remove(id)?.cancel()
                return@withLock null
            }
            lease
        }

    internal suspend fun releaseLease(lease: SyncLease) = mutex.withLock {
        // Releasing the same lease twice does nothing.
        val job = leases.remove(lease.id) ?: return@withLock
        job.cancel()
        if (!wanted) stopLocked()
    }

    private suspend fun expireLease(id: Long) = mutex.withLock {
        // Null when the lease was already released or dropped; then it is not counted and nothing
        // is stopped.
        if (leases.remove(id) == null) return@withLock
        expiredLeaseCount++
        // Gestoppt wird nur, wenn Sync nicht mehr gewünscht ist.
        if (!wanted) stopLocked()
    }

    /**
     * Führt [block] mit Sync garantiert offen (Lease nur für die Blockdauer). Liefert null,
     * wenn keine Session verfügbar ist. Der Lease wird erst gelöst, wenn der Block zurückkehrt.
     */
    suspend fun <T> withLease(
        reason: String,
        timeoutMillis: Long = LEASE_EXPIRY_MILLIS,
        block: suspend (SyncSession) -> T,
    ): T? {
        val lease = acquireLease(reason, timeoutMillis) ?: return null
        // acquireLease releases the mutex before returning, so the session may already be gone by
        // this point.
        val session = sessions.value ?: run {
            lease.release()
            return null
        }
        return try {
            block(session)
        } finally {
            lease.release()
        }
    }

    fun onForeground() {
        launchGuarded { mutex.withLock { reconcile(foreground = true) } }
    }

    fun onBackground() {
        launchGuarded { mutex.withLock { reconcile(foreground = false) } }
    }

    /** Sync darf laufen. */
    fun onSessionAvailable() {
        launchGuarded { mutex.withLock { reconcile(sessionAvailable = true) } }
    }

    /** Sync stoppt, alle Leases werden verworfen, Session endet. */
    fun onSessionGone() {
        launchGuarded { mutex.withLock { reconcile(sessionAvailable = false) } }
    }

    /** Fire-and-forget-Starts dürfen das Scope nie umreißen. */
    private fun launchGuarded(block: suspend () -> Unit): Job = scope.launch {
        try {
            block()
        } catch (cause: CancellationException) {
            // Rethrown so that cancelling an expiry, retry or observer job ends it instead of
            // being reported as a sync failure.
            throw cause
        } catch (cause: Exception) {
            // Ein Start-/Lesefehler eines Kollaborateurs darf Sync nicht lautlos aufgeben —
            // er wird als (klassifizierter) Fehlerzustand sichtbar.
            // The block has left the mutex by now, and reportFailure changes retryJob and
            // backoffMillis, so it takes the mutex again.
            mutex.withLock { reportFailure(cause) }
        }
    }

    /**
     * An omitted flag keeps its current value. The caller holds the mutex.
     */
    private suspend fun reconcile(
        foreground: Boolean = inForeground,
        sessionAvailable: Boolean = hasSession,
    ) {
        inForeground = foreground
        hasSession = sessionAvailable
        // Without a session every lease ends, so wanted becomes false and sync stops.
        if (!sessionAvailable) dropLeasesLocked()
        if (wanted) startLocked() else stopLocked()
    }

    private suspend fun startLocked() {
        val existing = sessions.value
        if (existing != null) {
            // Bestehende Session wird nur (erneut) gestartet.
            existing.start()
            return
        }
        // Scheitert die Erzeugung, wird das wie ein Verbindungsfehler klassifiziert; der
        // Backoff-Retry startet dann einen frischen Versuch.
        val created = try {
            factory.create()
        } catch (cause: Exception) {
            reportFailure(cause)
            return
        }
        createdSessionCount++
        sessions.value = created
        observeJob = launchGuarded {
            created.observeState().collect { raw -> mutex.withLock { onRawState(raw) } }
        }
        created.start()
    }

    private fun reportFailure(failure: Throwable) {
        // A missing message falls back to this text, which is then classified like any other
        // message.
        val message = failure.message ?: "Die Verbindung konnte nicht aufgebaut werden"
        if (NetworkErrorClassifier.isOffline(message)) {
            states.value = SyncState.Offline
            scheduleRestart()
            return
        }
        val terminal = TerminalErrorClassifier.isTerminal(message)
        states.value = SyncState.Error(message, terminal)
        if (!terminal) scheduleRestart()
    }

    private suspend fun stopLocked() {
        retryJob?.cancel()
        retryJob = null
        val session = sessions.value ?: run {
            backoffMillis = INITIAL_BACKOFF_MILLIS
            states.value = SyncState.Idle
            return
        }
        // Cleared first so that currentSession observers see null before the session is stopped.
        sessions.value = null
        // Stop observing before stopping the session, so states emitted while it shuts down are
        // not handled; a Terminated would otherwise schedule a restart.
        observeJob?.cancel()
        observeJob = null
        session.stop()
        session.close()
        wasSyncing = false
        backoffMillis = INITIAL_BACKOFF_MILLIS
        states.value = SyncState.Idle
    }

    private fun onRawState(raw: RawSyncState) {
        when (raw) {
            RawSyncState.Idle -> states.value = SyncState.Idle
            RawSyncState.Running -> {
                // Lets a later Terminated show Reconnecting rather than Idle.
                wasSyncing = true
                // A connection that reaches Running resets the backoff to 1s.
                backoffMillis = INITIAL_BACKOFF_MILLIS
                retryJob?.cancel()
                retryJob = null
                states.value = SyncState.Syncing
            }
            RawSyncState.Offline -> {
                states.value = SyncState.Offline
            }
            RawSyncState.Terminated -> {
                // Verbindung beendet: war Sync aktiv ⇒ Reconnecting, dann Backoff-Retry.
                states.value = if (wasSyncing) SyncState.Reconnecting else SyncState.Idle
                scheduleRestart()
            }
            is RawSyncState.Failed -> {
                // Nur nicht-terminale Fehler führen zu einem Backoff-Retry.
                val terminal = TerminalErrorClassifier.isTerminal(raw.reason)
                states.value = SyncState.Error(raw.reason, terminal = terminal)
                if (!terminal) scheduleRestart()
            }
        }
    }

    private fun scheduleRestart() {
        // Only one retry can be pending, so repeated failures neither stack timers nor double the
        // backoff again.
        if (retryJob?.isActive == true) return
        val wait = backoffMillis
        // The wait uses the old value and the stored value doubles: waits of 1s, 2s, 4s, 8s, 16s,
        // 32s, then 60s each time.
        backoffMillis = (backoffMillis * 2).coerceAtMost(MAX_BACKOFF_MILLIS)
        retryJob = launchGuarded {
            delay(wait)
            mutex.withLock {
                // Clear retryJob before starting, because this job is still active; otherwise a
                // failure during the restart could not schedule the next retry.
                retryJob = null
                // When sync is no longer wanted by the time the wait ends, nothing is started.
                if (wanted) {
                    states.value = SyncState.Reconnecting
                    val session = sessions.value
                    // Keine stehende Session mehr ⇒ der Retry erzeugt eine frische Session,
                    // sonst wird die bestehende erneut gestartet.
                    if (session == null) startLocked() else session.start()
                }
            }
        }
    }

    private fun dropLeasesLocked() {
        leases.values.forEach { it.cancel() }
        leases.clear()
    }
}
