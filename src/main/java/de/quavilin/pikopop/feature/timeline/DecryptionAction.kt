package de.quavilin.pikopop.feature.timeline

/**
 * What the user can do about a message that could not be decrypted; [label] is shown as is.
 */
enum class DecryptionAction(val label: String) {
    VERIFY_SESSION("Diese Sitzung verifizieren"),
    SET_UP_KEY_BACKUP("Schlüssel-Backup einrichten"),
    VERIFY_SENDER("Absender verifizieren"),
    RETRY_DECRYPTION("Nochmal versuchen"),
}
