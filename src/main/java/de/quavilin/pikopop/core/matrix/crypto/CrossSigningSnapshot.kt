package de.quavilin.pikopop.core.matrix.crypto

/**
 * The cross-signing key ids read from the server, evaluated by [DeviceTrust]. Holds only key ids,
 * no key material.
 */
data class CrossSigningSnapshot(
    /**
     * Identifiers of the own self-signing public keys (`self_signing_keys[me].keys` key ids). An
     * empty set means the account has no self-signing key — there is nothing to verify against.
     */
    val selfSigningKeyIds: Set<String>,
    /**
     * Per own device: the set of signature key ids found under that device's `signatures.[me]`. The key
     * is the device id, the value the signature key ids. A device counts as verified iff its
     * signature-id set intersects [selfSigningKeyIds].
     */
    val deviceSignatureKeyIds: Map<String, Set<String>>,
) {
    companion object {
        /** No self-signing key, no device keys. */
        val Empty: CrossSigningSnapshot =
            CrossSigningSnapshot(selfSigningKeyIds = emptySet(), deviceSignatureKeyIds = emptyMap())
    }
}
