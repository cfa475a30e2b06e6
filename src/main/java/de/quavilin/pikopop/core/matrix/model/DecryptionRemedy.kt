package de.quavilin.pikopop.core.matrix.model

/** What an affected user can do about an undecryptable message. */
enum class DecryptionRemedy {
    /** No practical fix for this device or account. */
    None,

    /** The key may still arrive; decrypting again can succeed. */
    RetryDecryption,

    /** This session isn't verified; verifying it is the suggested step. */
    VerifyThisSession,

    /** No key backup to fetch the missing key from. */
    SetUpKeyBackup,

    /** The sending device isn't trusted; the fix lies with the sender. */
    VerifySender,
}
