package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.DeviceTrustState

object DeviceTrust {

    /**
     * Evaluates whether [deviceId] is trusted: trusted iff its signature set intersects the own
     * self-signing keys.
     *
     * [de.quavilin.pikopop.core.matrix.model.DeviceTrustState.Open] when there is no self-signing key at
     * all, when the device has no recorded signatures, or when none of the device's signatures is from
     * a self-signing key.
     */
    fun of(deviceId: String, snapshot: CrossSigningSnapshot): DeviceTrustState {
        // No self-signing key → cross-signing not bootstrapped → nothing can be verified.
        if (snapshot.selfSigningKeyIds.isEmpty()) return DeviceTrustState.Open
        val deviceSigs = snapshot.deviceSignatureKeyIds[deviceId] ?: return DeviceTrustState.Open
        val verified = deviceSigs.any { it in snapshot.selfSigningKeyIds }
        return if (verified) DeviceTrustState.Verified else DeviceTrustState.Open
    }
}
