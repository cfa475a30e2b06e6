/*
 * Maps notify modes and switches to fixed German labels for display, and followsDefault and
 * ownRule wrap the label from name in a prefix.
 */
package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode

/**
 * Beschriftungen der Benachrichtigungsmodi und -schalter.
 */
object NotificationModeText {

    /**
     * The when has no else branch, so it stays exhaustive and each new mode needs its own label
     * here.
     */
    fun name(mode: RoomNotifyMode): String = when (mode) {
        RoomNotifyMode.AllMessages -> "Alle Nachrichten"
        RoomNotifyMode.MentionsAndKeywords -> "Nur Erwähnungen und Stichwörter"
        RoomNotifyMode.Muted -> "Keine Benachrichtigungen"
    }

    /**
     * For example, a MentionsAndKeywords default reads "Wie eingestellt: Nur Erwähnungen und
     * Stichwörter".
     */
    fun followsDefault(accountDefault: RoomNotifyMode): String =
        "Wie eingestellt: ${name(accountDefault)}"

    fun ownRule(mode: RoomNotifyMode): String = "Eigene Regel: ${name(mode)}"

    fun switchName(switch: NotifySwitch): String = when (switch) {
        NotifySwitch.UserMention -> "Wenn ich erwähnt werde"
        NotifySwitch.RoomMention -> "Wenn der ganze Raum erwähnt wird"
        NotifySwitch.Invitation -> "Einladungen"
    }
}
