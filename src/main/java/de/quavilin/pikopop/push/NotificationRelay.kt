package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.PushRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Connects a running session to the [NotificationCenter], for pushes arriving
 * **within** the lifetime of the process.
 */
@Singleton
class NotificationRelay
    @Inject
    constructor(
        private val repository: PushRepository,
        private val center: NotificationCenter,
    ) {
        /**
         * Forwards every push outcome of [repository] to the [NotificationCenter]
         * in [scope], on [dispatcher].
         */
        fun start(
            scope: CoroutineScope,
            dispatcher: CoroutineDispatcher = Dispatchers.Default,
        ): Job =
            scope.launch(dispatcher) {
                // Each start launches another collector. Once the flow ends or fails, nothing
                // restarts it; start must be called again.
                repository
                    .observeNotifications()
                    // An error in the flow ends the relay quietly instead of crashing.
                    .catch { }
                    .collect { outcome ->
                        // A failing apply skips this outcome and keeps the relay running.
                        runCatching { center.apply(outcome) }
                    }
            }
    }
