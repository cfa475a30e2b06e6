package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.UndecryptableCause

import org.matrix.rustcomponents.sdk.EncryptedMessage

import uniffi.matrix_sdk_crypto.UtdCause

/**
 * Maps an SDK [UtdCause] to the domain [UndecryptableCause].
 */
internal fun UtdCause.toDomain(): UndecryptableCause = when (this) {
    // This is also the cause used for Olm and unknown-scheme messages below.
    UtdCause.UNKNOWN -> UndecryptableCause.Unknown
    UtdCause.SENT_BEFORE_WE_JOINED -> UndecryptableCause.SentBeforeWeJoined
    UtdCause.VERIFICATION_VIOLATION -> UndecryptableCause.VerificationViolation
    UtdCause.UNSIGNED_DEVICE -> UndecryptableCause.UnsignedDevice
    UtdCause.UNKNOWN_DEVICE -> UndecryptableCause.UnknownDevice
    UtdCause.HISTORICAL_MESSAGE_AND_BACKUP_IS_DISABLED -> UndecryptableCause.HistoricalMessageAndBackupIsDisabled
    UtdCause.WITHHELD_FOR_UNVERIFIED_OR_INSECURE_DEVICE -> UndecryptableCause.WithheldForUnverifiedOrInsecureDevice
    UtdCause.WITHHELD_BY_SENDER -> UndecryptableCause.WithheldBySender
    UtdCause.HISTORICAL_MESSAGE_AND_DEVICE_IS_UNVERIFIED -> UndecryptableCause.HistoricalMessageAndDeviceIsUnverified
    UtdCause.MALFORMED -> UndecryptableCause.Malformed
}

/**
 * msgLikeKindToContent calls this for UnableToDecrypt timeline items; every branch yields
 * MessageContent.Undecryptable.
 */
internal fun EncryptedMessage.toUndecryptableContent() = when (this) {
    is EncryptedMessage.MegolmV1AesSha2 ->
        MessageContent.Undecryptable(cause = cause.toDomain(), sessionId = sessionId)
    // Olm-encrypted messages map to an unknown cause without a session id.
    is EncryptedMessage.OlmV1Curve25519AesSha2 -> MessageContent.Undecryptable(cause = UndecryptableCause.Unknown, sessionId = null)
    // An unknown scheme gets the same result as Olm: Unknown cause and no session id.
    EncryptedMessage.Unknown -> MessageContent.Undecryptable(cause = UndecryptableCause.Unknown, sessionId = null)
}
