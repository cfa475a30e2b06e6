/*
 * Turns each cause of an undecryptable message into fixed German user advice: a title, an
 * explanation, a suggested remedy and a repairable flag. The when has no else branch, so it must
 * cover every cause, and a new cause needs its own branch here. Only three causes are marked
 * repairable.
 */
package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.DecryptionRemedy
import de.quavilin.pikopop.core.matrix.model.UndecryptableAdvice
import de.quavilin.pikopop.core.matrix.model.UndecryptableCause

object UndecryptableExplanation {
    /**
     * Each call builds a new advice value, and nothing is kept between calls.
     */
    fun of(cause: UndecryptableCause): UndecryptableAdvice = when (cause) {
        // An unknown cause is treated as a key that may still arrive, so it offers a retry and
        // counts as repairable.
        UndecryptableCause.Unknown -> UndecryptableAdvice(
            title = "Schlüssel fehlt noch",
            detail = "Der Schlüssel für diese Nachricht ist nicht angekommen. Vielleicht kommt er noch.",
            remedy = DecryptionRemedy.RetryDecryption,
            repairable = true,
        )

        // This is one of three causes with remedy None, and the user cannot make the message
        // readable.
        UndecryptableCause.SentBeforeWeJoined -> UndecryptableAdvice(
            title = "Vor deinem Beitritt gesendet",
            detail = "Diese Nachricht wurde gesendet, bevor du im Raum warst. Sie lässt sich nicht entschlüsseln.",
            remedy = DecryptionRemedy.None,
            repairable = false,
        )

        // Like the unsigned-device and unknown-device cases, this offers sender verification but
        // stays unrepairable for this message.
        UndecryptableCause.VerificationViolation -> UndecryptableAdvice(
            title = "Identität des Absenders hat sich geändert",
            detail = "Diese Person war einmal verifiziert und hat seitdem eine neue Identität. Piko Pop entschlüsselt die Nachricht deshalb nicht.",
            remedy = DecryptionRemedy.VerifySender,
            repairable = false,
        )

        UndecryptableCause.UnsignedDevice -> UndecryptableAdvice(
            title = "Gerät des Absenders ist nicht signiert",
            detail = "Das sendende Gerät ist von seinem Besitzer nicht signiert, deshalb wird der Schlüssel abgelehnt.",
            remedy = DecryptionRemedy.VerifySender,
            repairable = false,
        )

        UndecryptableCause.UnknownDevice -> UndecryptableAdvice(
            title = "Gerät des Absenders ist unbekannt",
            detail = "Das sendende Gerät ist nicht auffindbar, deshalb wird der Schlüssel abgelehnt.",
            remedy = DecryptionRemedy.VerifySender,
            repairable = false,
        )

        // The backup remedy helps only later messages, so repairable stays false even though a
        // remedy is offered.
        UndecryptableCause.HistoricalMessageAndBackupIsDisabled -> UndecryptableAdvice(
            title = "Älter als diese Sitzung, ohne Backup",
            detail = "Diese Nachricht ist älter als diese Sitzung und es gibt kein Schlüssel-Backup. Sie bleibt hier unlesbar. Mit einem Backup gilt das für spätere Nachrichten nicht mehr.",
            remedy = DecryptionRemedy.SetUpKeyBackup,
            repairable = false,
        )

        // Verifying this session is the remedy here, and the case counts as repairable, unlike the
        // sender-side withholding that follows.
        UndecryptableCause.WithheldForUnverifiedOrInsecureDevice -> UndecryptableAdvice(
            title = "Nur für verifizierte Sitzungen",
            detail = "Der Absender teilt den Schlüssel nur mit verifizierten Sitzungen. Verifiziere diese Sitzung.",
            remedy = DecryptionRemedy.VerifyThisSession,
            repairable = true,
        )

        UndecryptableCause.WithheldBySender -> UndecryptableAdvice(
            title = "Absender hat den Schlüssel nicht geteilt",
            detail = "Der Absender hat den Schlüssel absichtlich nicht geteilt. Daran lässt sich nichts ändern.",
            remedy = DecryptionRemedy.None,
            repairable = false,
        )

        // It has the same remedy and repairable flag as the withheld-for-unverified case and
        // differs only in its text.
        UndecryptableCause.HistoricalMessageAndDeviceIsUnverified -> UndecryptableAdvice(
            title = "Älter als diese Sitzung",
            detail = "Diese Nachricht ist älter als diese Sitzung. Verifiziere diese Sitzung, um sie zu lesen.",
            remedy = DecryptionRemedy.VerifyThisSession,
            repairable = true,
        )

        // Malformed content gets no remedy and is never repairable.
        UndecryptableCause.Malformed -> UndecryptableAdvice(
            title = "Nachricht ist beschädigt",
            detail = "Die verschlüsselte Nachricht ist fehlerhaft aufgebaut und lässt sich nicht entschlüsseln.",
            remedy = DecryptionRemedy.None,
            repairable = false,
        )
    }
}
