/*
 * Builds BackgroundOption states: fixed initial and loading states, and the state that follows
 * each BackgroundRemoval outcome.
 */
package de.quavilin.pikopop.core.media

object BackgroundOptionRules {

    /**
     * The starting state is off and available, with no note.
     */
    val initial: BackgroundOption =
        BackgroundOption(requested = false, available = true, note = null)

    /**
     * Because loading is requested and available, applied is already true while pending.
     */
    val loading: BackgroundOption = BackgroundOption(
        requested = true,
        available = true,
        note = "Das Modell wird geladen — der Hintergrund kommt gleich",
        pending = true,
    )

    /**
     * Only CutOut keeps the request on. NoSubject and NotReady switch it off but leave it
     * available, and NotReady stays pending with its reason. Unavailable disables the option
     * entirely.
     */
    fun after(outcome: BackgroundRemoval): BackgroundOption = when (outcome) {
        is BackgroundRemoval.CutOut ->
            BackgroundOption(requested = true, available = true, note = null)
        BackgroundRemoval.NoSubject ->
            BackgroundOption(
                requested = false, available = true,
                note = "Kein Motiv erkannt — das Bild bleibt, wie es ist",
            )
        is BackgroundRemoval.NotReady ->
            BackgroundOption(requested = false, available = true, note = outcome.reason, pending = true)
        is BackgroundRemoval.Unavailable ->
            BackgroundOption(requested = false, available = false, note = outcome.reason)
    }
}
