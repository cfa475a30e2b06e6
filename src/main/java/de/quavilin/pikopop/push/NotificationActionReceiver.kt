/*
 * Turns reply and dismiss broadcasts into calls on NotificationActions, which run on the injected
 * coroutine scope. The room id comes from the EXTRA_ROOM_ID extra, and the reply text comes from
 * the "piko-reply" remote input. Each call's exception is swallowed by runCatching, and an unknown
 * action does nothing.
 */
package de.quavilin.pikopop.push

import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Receives the reply and dismiss broadcasts of message notifications.
 *
 * The intent carries only the Matrix room id.
 */
@AndroidEntryPoint
class NotificationActionReceiver : Hilt_NotificationActionReceiver() {
    @Inject
    lateinit var actions: NotificationActions

    @Inject
    lateinit var scope: CoroutineScope

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // The base injects the fields first.
        super.onReceive(context, intent)
        // goAsync keeps the broadcast open after onReceive returns; the finally block finishes it
        // on every path, early returns included.
        val pending = goAsync()
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        scope.launch {
            try {
                when (intent.action) {
                    ACTION_REPLY -> {
                        // Without reply text or a room id, the coroutine returns early and nothing
                        // is sent.
                        val text =
                            RemoteInput.getResultsFromIntent(intent)
                                ?.getCharSequence("piko-reply") ?: return@launch
                        val id = roomId ?: return@launch
                        runCatching { actions.reply(id, text.toString()) }
                    }
                    ACTION_DISMISSED ->
                        roomId?.let { id -> runCatching { actions.dismiss(id) } }
                    ACTION_DISMISSED_ALL ->
                        runCatching { actions.dismissEveryRoom() }
                }
            } finally {
                pending.finish()
            }
        }
    }
}
