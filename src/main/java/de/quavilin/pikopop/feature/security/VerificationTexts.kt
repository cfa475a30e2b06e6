package de.quavilin.pikopop.feature.security

/**
 * Hints chosen by [VerificationUiState.choiceHint], one per otherSessions outcome. The unknown
 * case stays neutral and claims neither outcome.
 */
object VerificationTexts {

    /** Another session is available: compare emojis with it or use the recovery key. */
    const val COMPARE_OR_RECOVERY =
        "Vergleiche Emojis mit einer anderen Sitzung — oder nimm deinen " +
            "Wiederherstellungsschlüssel."

    /** There is no other session to compare with. */
    const val NO_OTHER_SESSION = "Es gibt keine andere Sitzung, mit der du vergleichen könntest."

    /** It is not yet known whether another session is available. Deliberately neutral. */
    const val OTHER_SESSIONS_UNKNOWN =
        "Piko Pop prüft noch, ob es eine andere Sitzung zum Vergleichen gibt."
}
