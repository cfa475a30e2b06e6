package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.SendState
import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/** [SendRetry] zur Nachricht dieser Zeile. */
public object SendRetryPlan {

    public const val NOTHING_TO_RETRY: String = "Diese Nachricht wartet nicht auf einen neuen Versuch"
    public const val UNSUPPORTED: String = "Diese Nachricht kann nicht erneut gesendet werden"

    public fun of(event: TimelineEvent): SendRetry {
        val state = event.sendState
        // Only a failed send can be retried. Pending, sent or remote events all get Impossible
        // with NOTHING_TO_RETRY.
        if (state !is SendState.Failed) return SendRetry.Impossible(NOTHING_TO_RETRY)

        // Wiederherstellbarer lokaler Eintrag in der Warteschlange: reicht, ihn nochmal zu drücken.
        if (event.ref is EventRef.Local && state.recoverable) return SendRetry.ReviveQueue

        // Checked after the queue case, so a recoverable local entry is revived whatever its
        // content type. Only a real resend needs a plain-text body.
        val body = retryableBody(event.content) ?: return SendRetry.Impossible(UNSUPPORTED)
        // The reply target is carried over only while it is marked available. Otherwise the resend
        // goes out without a reply reference.
        return SendRetry.Resend(body, event.replyTo?.takeIf { it.available }?.eventId)
    }

    /**
     * Der Klartext der Nachricht, falls sie Text, Hinweis oder Aktion ist; sonst `null`,
     * denn andere Inhalte lassen sich nicht als reiner Text nachbauen.
     */
    private fun retryableBody(content: MessageContent): String? = when (content) {
        is MessageContent.Text -> content.body
        is MessageContent.Notice -> content.body
        is MessageContent.Emote -> content.body
        else -> null
    }
}
