/*
 * Passes SecretStorageKey as an 8-byte Long handle: lift wraps a handle, read takes one from the
 * buffer, and lower and write emit the result of uniffiCloneHandle.
 */
package org.matrix.rustcomponents.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeSecretStorageKey: FfiConverter<SecretStorageKey, Long> {
    override fun lift(value: Long): SecretStorageKey {
        return SecretStorageKey(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): SecretStorageKey {
        return lift(buf.getLong())
    }

    override fun lower(value: SecretStorageKey) = value.uniffiCloneHandle()

    /**
     * Fixed at 8, the size of the putLong in write.
     */
    override fun allocationSize(value: SecretStorageKey) = 8UL

    override fun write(value: SecretStorageKey, buf: ByteBuffer) {
        // Handles are written as 8 bytes
        buf.putLong(lower(value))
    }
}
