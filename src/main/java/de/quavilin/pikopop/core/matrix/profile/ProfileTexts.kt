package de.quavilin.pikopop.core.matrix.profile

/**
 * Wording of the profile failures, in one place.
 */
object ProfileTexts {
    const val AVATAR_NOT_SAVED =
        "Das Profilbild konnte nicht gespeichert werden"

    /**
     * Kept apart from AVATAR_NOT_SAVED so a refusal reads differently from a failure.
     */
    const val AVATAR_FORBIDDEN = "Dieser Server erlaubt es nicht, das Profilbild zu ändern"
}
