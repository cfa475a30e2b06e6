package de.quavilin.pikopop.feature.composer

import de.quavilin.pikopop.core.matrix.model.EventRef

/**
 * Eingabezustand der Eingabezeile plus die Regeln, die aus ihm werden.
 *
 * Immutable: jeder Übergang liefert einen neuen Zustand.
 */
data class ComposerState(
    val draft: String = "",
    val mode: ComposerMode = ComposerMode.Write,
    /**
     * Der Entwurf, zu dem ein Bearbeiten zurueckkehrt.
     *
     * `null`, solange kein Entwurf beiseitegelegt ist.
     */
    val stashedDraft: String? = null,
) {
    /**
     * Was an den Raum gehen wuerde. Gestutzt, damit ein Entwurf aus drei Leerzeichen nicht als
     * Nachricht ankommt.
     */
    val outgoingBody: String get() = draft.trim()

    /** Nur nicht-leere Bodies werden gesendet. */
    val canSend: Boolean get() = outgoingBody.isNotEmpty()

    /** Der Entwurf aendert sich; Modus und beiseitegelegter Entwurf bleiben. */
    fun typed(value: String): ComposerState = copy(draft = value)

    /**
     * Anfangen zu antworten. Ein beiseitegelegter Entwurf wird vorher wiederhergestellt.
     */
    fun replyingTo(target: EventRef, senderName: String, excerpt: String): ComposerState =
        restoredDraft().copy(mode = ComposerMode.Reply(target, senderName, excerpt))

    /**
     * Anfangen, eine eigene Nachricht zu bearbeiten. Der Draft wird durch den Text der Nachricht
     * ersetzt; der liegengebliebene wird beiseitegelegt, nicht abgeraeumt.
     */
    fun editing(target: EventRef, body: String): ComposerState {
        // Restore first so a second edit in a row stashes the original draft rather than the first
        // edit's text. Example: draft "hi", edit A stashes "hi"; editing B then still stashes
        // "hi", not A's body.
        val restored = restoredDraft()
        return restored.copy(
            draft = body,
            mode = ComposerMode.Edit(target),
            stashedDraft = restored.draft,
        )
    }

    /**
     * Esc. Zurueck in den Schreibmodus, mit dem beiseitegelegten Entwurf, falls es einen gibt.
     *
     * Idempotent.
     */
    fun cancelled(): ComposerState = restoredDraft().copy(mode = ComposerMode.Write)

    /** Nach dem Absenden ist die Zeile wieder im Schreibmodus, leer oder mit dem beiseitegelegten Entwurf. */
    fun afterSend(): ComposerState = ComposerState(stashedDraft = stashedDraft).restoredDraft()

    /**
     * The only place a stash is cleared. Without a stash the state is returned unchanged, which is
     * what makes cancelling in write mode idempotent.
     */
    private fun restoredDraft(): ComposerState =
        stashedDraft?.let { copy(draft = it, stashedDraft = null) } ?: this
}
