/*
 * Serializes EventTimelineItem to and from a ByteBuffer as its 21 fields laid end to end, each
 * encoded by the converter for its own type. read, allocationSize and write all walk the fields in
 * one fixed order, isRemote first and lazyProvider last. That order is the whole layout, since the
 * record itself carries no tags or lengths. allocationSize returns the byte total that write emits
 * for the same value, and read must consume exactly those bytes in the same sequence.
 */
package org.matrix.rustcomponents.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeEventTimelineItem: FfiConverterRustBuffer<EventTimelineItem> {
    override fun read(buf: ByteBuffer): EventTimelineItem {
        // Arguments are positional, so the nth read fills the constructor's nth parameter; this
        // order must match both the constructor and write, or every later field shifts and decodes
        // the wrong bytes.
        return EventTimelineItem(
            FfiConverterBoolean.read(buf),
            FfiConverterTypeEventOrTransactionId.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeProfileDetails.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypeProfileDetails.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterTypeTimelineItemContent.read(buf),
            FfiConverterSequenceTypeReaction.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterOptionalTypeEventSendState.read(buf),
            FfiConverterOptionalTypeEventSendState.read(buf),
            FfiConverterOptionalTypeEventSendState.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalULong.read(buf),
            FfiConverterMapStringTypeReceipt.read(buf),
            FfiConverterOptionalTypeEventItemOrigin.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterTypeLazyTimelineItemProvider.read(buf),
        )
    }

    /**
     * Sums each field's encoded size; a field added to write without a matching term here leaves
     * this total short of what write puts into the buffer.
     */
    override fun allocationSize(value: EventTimelineItem) = (
            FfiConverterBoolean.allocationSize(value.isRemote) +
            FfiConverterTypeEventOrTransactionId.allocationSize(value.eventOrTransactionId) +
            FfiConverterString.allocationSize(value.sender) +
            FfiConverterTypeProfileDetails.allocationSize(value.senderProfile) +
            FfiConverterOptionalString.allocationSize(value.forwarder) +
            FfiConverterOptionalTypeProfileDetails.allocationSize(value.forwarderProfile) +
            FfiConverterBoolean.allocationSize(value.isOwn) +
            FfiConverterBoolean.allocationSize(value.isEditable) +
            FfiConverterTypeTimelineItemContent.allocationSize(value.content) +
            FfiConverterSequenceTypeReaction.allocationSize(value.reactions) +
            FfiConverterOptionalString.allocationSize(value.eventTypeRaw) +
            FfiConverterULong.allocationSize(value.timestamp) +
            FfiConverterOptionalTypeEventSendState.allocationSize(value.localSendState) +
            FfiConverterOptionalTypeEventSendState.allocationSize(value.editSendState) +
            FfiConverterOptionalTypeEventSendState.allocationSize(value.redactionSendState) +
            FfiConverterOptionalString.allocationSize(value.redactionReason) +
            FfiConverterOptionalULong.allocationSize(value.localCreatedAt) +
            FfiConverterMapStringTypeReceipt.allocationSize(value.readReceipts) +
            FfiConverterOptionalTypeEventItemOrigin.allocationSize(value.origin) +
            FfiConverterBoolean.allocationSize(value.canBeRepliedTo) +
            FfiConverterTypeLazyTimelineItemProvider.allocationSize(value.lazyProvider)
    )

    override fun write(value: EventTimelineItem, buf: ByteBuffer) {
            // Write order defines the layout: a new field must go in at the same position here, in
            // read and in allocationSize.
            FfiConverterBoolean.write(value.isRemote, buf)
            FfiConverterTypeEventOrTransactionId.write(value.eventOrTransactionId, buf)
            FfiConverterString.write(value.sender, buf)
            FfiConverterTypeProfileDetails.write(value.senderProfile, buf)
            FfiConverterOptionalString.write(value.forwarder, buf)
            FfiConverterOptionalTypeProfileDetails.write(value.forwarderProfile, buf)
            // isOwn and isEditable share a type, so swapping these two lines would still decode
            // without error, only with the flags exchanged.
            FfiConverterBoolean.write(value.isOwn, buf)
            FfiConverterBoolean.write(value.isEditable, buf)
            FfiConverterTypeTimelineItemContent.write(value.content, buf)
            FfiConverterSequenceTypeReaction.write(value.reactions, buf)
            FfiConverterOptionalString.write(value.eventTypeRaw, buf)
            FfiConverterULong.write(value.timestamp, buf)
            // The three send states share one converter; only their position tells localSendState,
            // editSendState and redactionSendState apart.
            FfiConverterOptionalTypeEventSendState.write(value.localSendState, buf)
            FfiConverterOptionalTypeEventSendState.write(value.editSendState, buf)
            FfiConverterOptionalTypeEventSendState.write(value.redactionSendState, buf)
            // redactionReason is one of three optional strings, with forwarder and eventTypeRaw,
            // that are likewise told apart only by position.
            FfiConverterOptionalString.write(value.redactionReason, buf)
            FfiConverterOptionalULong.write(value.localCreatedAt, buf)
            FfiConverterMapStringTypeReceipt.write(value.readReceipts, buf)
            FfiConverterOptionalTypeEventItemOrigin.write(value.origin, buf)
            FfiConverterBoolean.write(value.canBeRepliedTo, buf)
            // lazyProvider comes last, so read reaches it only after every earlier field has
            // consumed exactly its own bytes.
            FfiConverterTypeLazyTimelineItemProvider.write(value.lazyProvider, buf)
    }
}
