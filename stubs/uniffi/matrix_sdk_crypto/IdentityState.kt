// Stand-in for uniffi.matrix_sdk_crypto of the native Matrix SDK: a member's identity state and
// why a message could not be decrypted.
package uniffi.matrix_sdk_crypto

enum class IdentityState { VERIFIED, PINNED, PIN_VIOLATION, VERIFICATION_VIOLATION }

enum class UtdCause {
    UNKNOWN,
    SENT_BEFORE_WE_JOINED,
    VERIFICATION_VIOLATION,
    UNSIGNED_DEVICE,
    UNKNOWN_DEVICE,
    HISTORICAL_MESSAGE_AND_BACKUP_IS_DISABLED,
    WITHHELD_FOR_UNVERIFIED_OR_INSECURE_DEVICE,
    WITHHELD_BY_SENDER,
    HISTORICAL_MESSAGE_AND_DEVICE_IS_UNVERIFIED,
    MALFORMED,
}
