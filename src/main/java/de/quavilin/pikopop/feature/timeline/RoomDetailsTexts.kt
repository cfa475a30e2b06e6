/*
 * Holds the fixed German copy of the room details sheet, with helpers that format the member
 * heading and label each per-room auto-save choice.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomAutoSave

/** The fixed copy of the room details screen. */
internal object RoomDetailsTexts {
    const val TITLE = "Rauminfo"

    /**
     * Shown by nameOnScreen and topicOnScreen when the room's value is null or blank.
     */
    const val NO_NAME = "Kein Raumname"
    const val NO_TOPIC = "Keine Beschreibung"

    const val LOADING = "Wird gelesen …"

    const val NAME_LABEL = "Raumname"
    const val TOPIC_LABEL = "Beschreibung"

    const val FAVOURITE = "Favorit"
    const val FAVOURITE_HINT = "Steht in der Chatliste ganz oben"

    /**
     * RoomDetailsEditing shows this same text when the favourite write fails, but from its own
     * literal, so keep both in step.
     */
    const val FAVOURITE_NOT_SAVED = "Die Favoriten-Markierung konnte nicht gespeichert werden"

    const val BACKGROUND = "Chat-Hintergrund"
    const val BACKGROUND_OWN = "Eigener Hintergrund für diesen Chat"
    const val BACKGROUND_DEFAULT = "Wie in Erscheinungsbild gewählt"

    const val SAVING = "wird gespeichert …"

    const val AUTO_SAVE = "Empfangene Bilder in der Galerie speichern"
    /**
     * Quotes the Default label from autoSaveLabel, so renaming one means renaming the other.
     */
    const val AUTO_SAVE_HINT = "„Wie eingestellt“ folgt dem Schalter und dem Gruppenlimit unter Medien"

    const val SAVE = "Speichern"

    const val INVITED = "eingeladen"

    /** Member list heading with the member count. */
    fun participants(count: Int): String = "Teilnehmende ($count)"

    /** Label for each per-room auto-save choice. */
    fun autoSaveLabel(choice: RoomAutoSave): String = when (choice) {
        RoomAutoSave.Default -> "Wie eingestellt"
        RoomAutoSave.Always -> "Immer"
        RoomAutoSave.Never -> "Nie"
    }

    /** Stable per-option selectors for the picker. */
    fun autoSaveTag(choice: RoomAutoSave): String = "room-auto-save-${choice.name.lowercase()}"
}
