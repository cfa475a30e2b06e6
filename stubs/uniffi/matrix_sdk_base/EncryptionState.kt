// Stand-in for uniffi.matrix_sdk_base of the native Matrix SDK: whether a room is encrypted.

package uniffi.matrix_sdk_base

enum class EncryptionState { ENCRYPTED, NOT_ENCRYPTED, UNKNOWN }
