@file:JvmName("TimelinePresenterKt")

package de.quavilin.pikopop.feature.timeline

const val TIMELINE_ROOM_ID_KEY = "roomId"

private const val OPEN_FAILED = "Der Raum konnte nicht geöffnet werden"
/**
 * Same wording as the poll failure text; keep both in step if either changes.
 */
private const val ACTION_FAILED = "Das hat nicht funktioniert"

/** Shown when an image was not sent because the room is not open. */
const val IMAGE_NOT_SENT_WITHOUT_ROOM = "Das Bild wurde nicht gesendet, weil der Raum nicht geöffnet ist"

/** Shown when a video was not sent because the room is not open. */
const val VIDEO_NOT_SENT_WITHOUT_ROOM = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist"

/** Upper bound on back-paginations chained to fill the history. */
internal const val HISTORY_FILL_ATTEMPTS = 3
