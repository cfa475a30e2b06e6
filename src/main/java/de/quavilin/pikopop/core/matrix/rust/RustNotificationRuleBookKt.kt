/*
 * Translates notification modes in both directions between the Rust SDK enum and the app's
 * RoomNotifyMode. It also provides German fallback texts and a helper that turns a Throwable into
 * a readable message.
 */
@file:JvmName("RustNotificationRuleBookKt")

package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import org.matrix.rustcomponents.sdk.RoomNotificationMode

/**
 * The when has no else branch, so a new SDK mode breaks compilation instead of being mapped
 * silently.
 */
internal fun RoomNotificationMode.toDomain(): RoomNotifyMode = when (this) {
    RoomNotificationMode.ALL_MESSAGES -> RoomNotifyMode.AllMessages
    RoomNotificationMode.MENTIONS_AND_KEYWORDS_ONLY -> RoomNotifyMode.MentionsAndKeywords
    RoomNotificationMode.MUTE -> RoomNotifyMode.Muted
}

internal fun RoomNotifyMode.toSdk(): RoomNotificationMode = when (this) {
    RoomNotifyMode.AllMessages -> RoomNotificationMode.ALL_MESSAGES
    RoomNotifyMode.MentionsAndKeywords -> RoomNotificationMode.MENTIONS_AND_KEYWORDS_ONLY
    RoomNotifyMode.Muted -> RoomNotificationMode.MUTE
}

/** Fehler-Fallbacks für lesbare deutsche Meldungen. */
const val RULES_UNREADABLE = "Die Benachrichtigungseinstellungen konnten nicht gelesen werden"
const val RULE_WRITE_FAILED = "Die Einstellung konnte nicht gespeichert werden"

/** Lesbare Meldung aus einem Throwable, mit Fallback bei fehlender oder leerer Meldung. */
internal fun Throwable.messageOr(fallback: String): String =
    this.message?.takeIf { it.isNotBlank() } ?: fallback
