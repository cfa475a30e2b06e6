/*
 * Enumerates the reasons an encrypted message could not be decrypted, with blank lines separating
 * the constants into groups.
 */
package de.quavilin.pikopop.core.matrix.model

/**
 * Why an E2EE message couldn't be decrypted.
 */
enum class UndecryptableCause {
    Unknown,

    SentBeforeWeJoined,

    VerificationViolation,
    UnsignedDevice,
    UnknownDevice,
    HistoricalMessageAndBackupIsDisabled,
    WithheldForUnverifiedOrInsecureDevice,

    WithheldBySender,

    HistoricalMessageAndDeviceIsUnverified,

    Malformed,
}
