/*
 * Encodes the two RtcTransport variants as a 4-byte Int tag followed by that variant's fields: tag
 * 1 is LiveKit with url and serviceUrl as optional strings, and tag 2 is Custom with transportType
 * and data as strings. read dispatches on the tag while write and allocationSize match on the
 * variant, so tags and field order must agree across all three.
 */
package org.matrix.rustcomponents.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeRtcTransport : FfiConverterRustBuffer<RtcTransport>{
    override fun read(buf: ByteBuffer): RtcTransport {
        // Any tag other than 1 or 2, including 0, throws, since no variant can be built from it.
        return when(buf.getInt()) {
            1 -> RtcTransport.LiveKit(
                FfiConverterOptionalString.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            2 -> RtcTransport.Custom(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * With no else branch, this when must cover every variant, so a new one needs a branch here as
     * well as in write.
     */
    override fun allocationSize(value: RtcTransport): ULong {
        return when(value) {
            is RtcTransport.LiveKit -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterOptionalString.allocationSize(value.url)
                    + FfiConverterOptionalString.allocationSize(value.serviceUrl)
                )
            }
            is RtcTransport.Custom -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.transportType)
                    + FfiConverterString.allocationSize(value.data)
                )
            }
        }
    }

    override fun write(value: RtcTransport, buf: ByteBuffer) {
        when(value) {
            is RtcTransport.LiveKit -> {
                // This tag must equal the one read expects for LiveKit, with url written before
                // serviceUrl.
                buf.putInt(1)
                FfiConverterOptionalString.write(value.url, buf)
                FfiConverterOptionalString.write(value.serviceUrl, buf)
            }
            is RtcTransport.Custom -> {
                // Custom writes transportType before data, the order in which read passes them to
                // the constructor.
                buf.putInt(2)
                FfiConverterString.write(value.transportType, buf)
                FfiConverterString.write(value.data, buf)
            }
        }
    }
}
