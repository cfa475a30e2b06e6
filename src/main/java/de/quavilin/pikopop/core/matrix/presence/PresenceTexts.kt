package de.quavilin.pikopop.core.matrix.presence

/**
 * Die Zeichenketten der Anwesenheitskästchen.
 */
object PresenceTexts {

    /** Text für einen, der online ist. */
    const val ONLINE: String = "online"

    /** Text für einen, den Matrix als `unavailable` meldet. */
    const val AWAY: String = "abwesend"
}
