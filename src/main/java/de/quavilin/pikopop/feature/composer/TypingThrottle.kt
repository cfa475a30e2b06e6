package de.quavilin.pikopop.feature.composer

/**
 * Entscheidet, wann ein „tippt"-Zustand an den Raum geht.
 *
 * Innerhalb eines Fensters von [windowMillis] geht höchstens ein `typing=true` hinaus, statt jeden
 * Tastendruck weiterzugeben.
 */
class TypingThrottle(
    private val windowMillis: Long = 4_000L,
) {
    /** Wann das letzte `typing=true` hinausging, oder `null` wenn die Zusage bereits zurückgezogen ist. */
    private var announcedAtMillis: Long? = null

    /**
     * Der Nutzer hat eben getippt. Liefert `true`, wenn ein `typing=true` gesendet werden soll,
     * `false` wenn innerhalb des laufenden Fensters schon eines hinausging.
     */
    fun onTyping(nowMillis: Long): Boolean {
        val lastAnnouncement = announcedAtMillis
        // Strict less-than: with 4000 ms and an announcement at 1000, typing at 4999 is
        // suppressed, while typing at 5000 announces again.
        val windowStillOpen =
            lastAnnouncement != null && nowMillis - lastAnnouncement < windowMillis
        if (windowStillOpen) return false

        announcedAtMillis = nowMillis
        return true
    }

    /**
     * Die Eingabe ist verstummt. Liefert `true`, wenn jetzt ein zurücknehmendes `typing=false`
     * gesendet werden muss.
     */
    fun onStopped(): Boolean {
        // Only retract what was announced, and clear it so the next keystroke announces
        // immediately.
        if (announcedAtMillis == null) return false

        announcedAtMillis = null
        return true
    }
}
