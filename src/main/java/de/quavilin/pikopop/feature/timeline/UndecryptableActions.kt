package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.crypto.UndecryptableExplanation
import de.quavilin.pikopop.core.matrix.model.DecryptionRemedy
import de.quavilin.pikopop.core.matrix.model.MessageContent

/**
 * The buttons offered on an undecryptable-message placeholder.
 *
 * The cause is mapped to a remedy, and the button rendered is the one that remedy names.
 */
object UndecryptableActions {

    /** The buttons that apply to [content], possibly none. */
    fun forContent(content: MessageContent.Undecryptable): List<DecryptionAction> =
        when (UndecryptableExplanation.of(content.cause).remedy) {
            // The when has no else branch, so a new remedy fails to compile until it is given its
            // buttons here. Each remedy yields at most one button.
            DecryptionRemedy.SetUpKeyBackup -> listOf(DecryptionAction.SET_UP_KEY_BACKUP)
            DecryptionRemedy.VerifyThisSession -> listOf(DecryptionAction.VERIFY_SESSION)
            DecryptionRemedy.VerifySender -> listOf(DecryptionAction.VERIFY_SENDER)
            // Retrying is only offered when the session id is known.
            DecryptionRemedy.RetryDecryption ->
                if (content.sessionId != null) listOf(DecryptionAction.RETRY_DECRYPTION) else emptyList()
            // Causes the user cannot act on show the placeholder without any button.
            DecryptionRemedy.None -> emptyList()
        }
}
