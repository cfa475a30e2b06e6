package de.quavilin.pikopop.core.media

/**
 * Die Geschwindigkeiten, mit denen eine Sprachnachricht abgespielt wird.
 *
 * In dieser Reihenfolge ablaufend, weil sich die nächste Stufe nur durch Weitertippen erreichen
 * lässt: der Knopf an einer Sprachnachricht schaltet reihum.
 */
enum class VoiceSpeed(val factor: Float, val label: String, val spoken: String) {
    /**
     * The order of these entries is the cycle order used by next(); adding or moving one changes
     * which speed a tap leads to.
     */
    SLOWER(0.75f, "0,75×", "0,75-fach"),
    NORMAL(1f, "1×", "1-fach"),
    BRISK(1.25f, "1,25×", "1,25-fach"),
    FAST(1.5f, "1,5×", "1,5-fach"),
    DOUBLE(2f, "2×", "2-fach");

    /** Die nächste Stufe; nach der zweifachen springt die Reihe zurück an den Anfang. */
    fun next(): VoiceSpeed = entries[(ordinal + 1) % entries.size]

    /** Beschreibt die aktuelle und die nächste Geschwindigkeit. */
    fun description(): String = "Abspielgeschwindigkeit $spoken, weiter zu ${next().spoken}"

    companion object {
        /** Die Standardgeschwindigkeit. */
        val DEFAULT = NORMAL
    }
}
