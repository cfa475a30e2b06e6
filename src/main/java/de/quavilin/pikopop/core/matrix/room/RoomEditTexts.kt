/*
 * Holds the fixed German error messages for a failed save and missing room permission.
 */
package de.quavilin.pikopop.core.matrix.room

/**
 * Deutsche Fehlertexte der Raumbearbeitung.
 */
object RoomEditTexts {
    const val NOT_SAVED = "Die Änderung konnte nicht gespeichert werden"
    const val FORBIDDEN = "Dazu fehlt dir die Berechtigung in diesem Raum"
}
