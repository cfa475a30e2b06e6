/*
 * Persists a MatrixSession as an encrypted blob. write maps it to StoredSession, serializes it to
 * JSON, encrypts the UTF-8 bytes with SessionCipher and stores them Base64-encoded; read undoes
 * each step in reverse order. Any decode, decrypt or parse failure makes read return null, so a
 * damaged blob reads like no session.
 */
package de.quavilin.pikopop.core.datastore

import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.Base64

class EncryptedSessionStore(
    private val blobStore: EncryptedBlobStore,
    private val cipher: SessionCipher,
) : SessionStore {

    override suspend fun read(): MatrixSession? {
        val stored = blobStore.read() ?: return null
        return runCatching {
            val ciphertext = Base64.getDecoder().decode(stored)
            json.decodeFromString<StoredSession>(cipher.decrypt(ciphertext).decodeToString()).toDomain()
        }.getOrNull()
    }

    override suspend fun write(session: MatrixSession) {
        val plaintext = json.encodeToString(session.toStored()).encodeToByteArray()
        blobStore.write(
            Base64.getEncoder().encodeToString(cipher.encrypt(plaintext)),
        )
    }

    override suspend fun clear() {
        blobStore.clear()
    }

    /**
     * Ignoring unknown keys lets blobs that carry extra fields still parse.
     */
    private val json = Json { ignoreUnknownKeys = true }
}
