package de.quavilin.pikopop.core.matrix.sendqueue

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * Keeps a room send queue alive across transient failures by re-enabling it once
 * it has reported a problem and the network is reachable again.
 *
 * - A *problem* ([SendQueue.problems]) wakes the loop; it is never waited on as a
 *   condition.
 * - Reachability ([reachable]) is the other half: every time it is observed **up**,
 *   the backoff counter is reset and the loop is woken. Each wakeup also waits until
 *   [reachable] reports `true` before doing anything.
 * - Before each attempt the loop sleeps a per-attempt backoff ([SendQueueBackoff]),
 *   so a still-unhealthy server isn't hammered with back-to-back `enable` calls.
 *
 * Failures of `enable` and of the watched flows are swallowed; [sleep] is injectable
 * so the loop can be tested without real delays. [run] is cancellation-friendly.
 */
class SendQueueRevival(
    private val queue: SendQueue,
    private val reachable: Flow<Boolean>,
    private val sleep: suspend (Long) -> Unit = { delay(it) },
) {
    /**
     * Runs until cancelled, restoring the queue whenever it needs it.
     */
    suspend fun run(): Unit = coroutineScope {
        // CONFLATED: many signals collapse to one pending wakeup, so we revive once
        // per burst of signals rather than once per raw event.
        val wake = Channel<Unit>(Channel.CONFLATED)
        // Which attempt the *next* revival is; indexes the backoff. Reset by the
        // reachability collector, incremented by the loop — hence atomic.
        val nextAttempt = AtomicInteger(0)

        // Both watchers are children of this scope, so cancelling run also stops them.
        watchProblems(wake)
        watchReachability(wake, nextAttempt)

        // wake is never closed, so this loop ends only on cancellation. A wakeup arriving during a
        // sleep or enable stays pending, so it triggers one more attempt afterwards.
        wake.consumeEach {
            // Never act while offline: wait until reachability is confirmed.
            reachable.first { it }
            // getAndIncrement reads then bumps: three wakeups with no reachability reset in
            // between use attempts 0, 1, 2.
            sleep(SendQueueBackoff.forAttempt(nextAttempt.getAndIncrement()))
            // A refused enable just leaves the queue parked until the next wakeup.
            runCatching { queue.enable() }
        }
    }

    private fun CoroutineScope.watchProblems(wake: Channel<Unit>) {
        launch {
            // Any reported problem wakes the revival loop.
            runCatching { queue.problems().collect { wake.trySend(Unit) } }
        }
    }

    private fun CoroutineScope.watchReachability(wake: Channel<Unit>, nextAttempt: AtomicInteger) {
        launch {
            // Coming back online restarts the backoff and wakes the revival loop.
            runCatching {
                reachable.collect { connected ->
                    if (connected) {
                        // Reset before sending, so the wakeup this triggers reads attempt 0.
                        nextAttempt.set(0)
                        // trySend never suspends here, so a pending wakeup never stalls the
                        // collector; it just merges.
                        wake.trySend(Unit)
                    }
                }
            }
        }
    }
}
