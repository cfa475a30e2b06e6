package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.OtherSessions

/**
 * A failed probe becomes Unknown, never None, so an error is not read as "no other sessions".
 */
object OtherSessionsRule {
    /** [OtherSessions.Available] or [OtherSessions.None] as the probe reports; [OtherSessions.Unknown] when the probe itself fails. */
    fun of(probe: Result<Boolean>): OtherSessions = probe.fold(
        onSuccess = { hasOthers -> if (hasOthers) OtherSessions.Available else OtherSessions.None },
        onFailure = { OtherSessions.Unknown },
    )
}
