package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.MemberTrust

/**
 * Warnt beim Senden in verschlüsselten Räumen mit aktivierter Senden-Warnung, wenn noch nicht *alle*
 * Mitglieder verifiziert sind.
 */
object UnverifiedSendGuard {

    /**
     * Mitglieder (Schlüssel von [trust]), die nicht [MemberTrust.Verified] sind, sortiert.
     *
     * Leer, wenn keine Warnung ansteht: der Raum ist nicht verschlüsselt, oder die Warnung ist
     * deaktiviert.
     */
    fun unverifiedMembers(
        roomIsEncrypted: Boolean,
        warningEnabled: Boolean,
        trust: Map<String, MemberTrust>,
    ): List<String> =
        if (!roomIsEncrypted || !warningEnabled) {
            emptyList()
        } else {
            trust
                .filterValues { it != MemberTrust.Verified }
                .keys
                .sorted()
        }

    /**
     * Warntext für den Bestätigungsdialog auf Deutsch; leer für eine leere [members]-Liste.
     */
    fun message(members: List<String>): String =
        when (members.size) {
            0 -> ""
            1 -> "${members.single()} ist nicht verifiziert. Trotzdem senden?"
            else -> members.joinToString(", ") + " sind nicht verifiziert. Trotzdem senden?"
        }
}
