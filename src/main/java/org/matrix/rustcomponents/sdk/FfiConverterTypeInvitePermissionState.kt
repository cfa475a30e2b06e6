/*
 * Encodes InvitePermissionState as a 4-byte Int equal to its ordinal plus one, and decodes by the
 * reverse lookup.
 */
package org.matrix.rustcomponents.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeInvitePermissionState: FfiConverterRustBuffer<InvitePermissionState> {
    override fun read(buf: ByteBuffer) = try {
        // For example, 2 selects entries[1]; 0, negatives or values past the end throw.
        InvitePermissionState.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: InvitePermissionState) = 4UL

    override fun write(value: InvitePermissionState, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
