package de.quavilin.pikopop.core.datastore

import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * [SessionCipher] mit AES-GCM. Format: `IV (12 Byte) + Ciphertext(+Tag)`.
 *
 * Der Schlüssel wird je Vorgang über [keyProvider] geholt (nicht im Objekt gehalten) **und nie
 * geloggt**. GCM liefert zusätzlich den 16-Byte-Authentisierungstag, der die Integrität der
 * Nutzlast sichert.
 */
class AesGcmSessionCipher(
    private val keyProvider: () -> SecretKey,
) : SessionCipher {

    /**
     * A fresh Cipher per call, since Cipher instances are not thread-safe. Output is IV +
     * ciphertext + 16-byte tag, e.g. 5 plaintext bytes give 12 + 5 + 16 = 33 bytes.
     */
    override fun encrypt(plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(Transformation)
        // Die IV erzeugt der Provider selbst (kryptografisch sicher) — nicht selbst wählen.
        cipher.init(Cipher.ENCRYPT_MODE, keyProvider())
        // The provider picks the IV during init; it must be read back here and prepended, or
        // decrypt cannot rebuild it.
        val iv = cipher.iv
        require(iv.size == IvLengthBytes) { "unerwartete IV-Länge ${iv.size}" }
        val ciphertext = cipher.doFinal(plaintext)
        return iv + ciphertext
    }

    @Throws(GeneralSecurityException::class)
    override fun decrypt(ciphertext: ByteArray): ByteArray {
        // A payload of 12 bytes or fewer contains no ciphertext, so it is rejected before the
        // cipher is set up.
        if (ciphertext.size <= IvLengthBytes) {
            throw GeneralSecurityException("Nutzlast zu kurz")
        }
        val cipher = Cipher.getInstance(Transformation)
        val spec = GCMParameterSpec(TagLengthBits, ciphertext, 0, IvLengthBytes)
        cipher.init(Cipher.DECRYPT_MODE, keyProvider(), spec)
        // doFinal checks the tag and throws on a wrong key or altered bytes.
        return cipher.doFinal(ciphertext, IvLengthBytes, ciphertext.size - IvLengthBytes)
    }

    companion object {
        private const val Transformation = "AES/GCM/NoPadding"
        private const val IvLengthBytes = 12
        private const val TagLengthBits = 128
    }
}
