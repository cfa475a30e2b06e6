@file:JvmName("StagedFileKt")

package de.quavilin.pikopop.feature.timeline

/**
 * Meldung, wenn die Datei nicht gesendet wurde, weil kein Raum geöffnet ist.
 */
const val FILE_NOT_SENT_WITHOUT_ROOM: String = "Die Datei wurde nicht gesendet, weil der Raum nicht ge\u00f6ffnet ist"
