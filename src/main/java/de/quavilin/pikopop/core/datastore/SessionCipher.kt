/*
 * The contract EncryptedSessionStore uses to turn serialized session bytes into ciphertext and
 * back.
 */
package de.quavilin.pikopop.core.datastore

import java.security.GeneralSecurityException

/**
 * Encrypts blobs for session persistence.
 */
interface SessionCipher {
    fun encrypt(plaintext: ByteArray): ByteArray

    @Throws(GeneralSecurityException::class)
    fun decrypt(ciphertext: ByteArray): ByteArray
}
