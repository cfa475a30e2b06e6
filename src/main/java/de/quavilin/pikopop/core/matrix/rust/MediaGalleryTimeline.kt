/*
 * Builds the timeline configuration for a media gallery: a live timeline that keeps threaded
 * events, passes only image and video messages, inserts monthly date dividers, and turns off
 * read-receipt tracking and undecryptable-event reports.
 */
package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.DateDividerMode
import org.matrix.rustcomponents.sdk.RoomMessageEventMessageType
import org.matrix.rustcomponents.sdk.TimelineConfiguration
import org.matrix.rustcomponents.sdk.TimelineFilter
import org.matrix.rustcomponents.sdk.TimelineFocus
import uniffi.matrix_sdk_ui.TimelineReadReceiptTracking

internal object MediaGalleryTimeline {

    /**
     * Each call builds a fresh configuration, and the timeline's internal IDs get the
     * GALLERY_ID_PREFIX prefix.
     */
    fun configuration(): TimelineConfiguration =
        TimelineConfiguration(
            focus = TimelineFocus.Live(hideThreadedEvents = false),
            filter = TimelineFilter.OnlyMessage(GALLERY_MESSAGE_TYPES),
            internalIdPrefix = GALLERY_ID_PREFIX,
            dateDividerMode = DateDividerMode.MONTHLY,
            // Keine Leseanzeigen verfolgen.
            readReceiptTracking = TimelineReadReceiptTracking.DISABLED,
            // Unentschlüsselbare Ereignisse hier nicht melden.
            reportUtds = false,
        )
}

/** Präfix für die internen IDs dieser Timeline. */
private const val GALLERY_ID_PREFIX = "medien-"

/**
 * These are the only message types the OnlyMessage filter lets through.
 */
private val GALLERY_MESSAGE_TYPES =
    listOf(RoomMessageEventMessageType.IMAGE, RoomMessageEventMessageType.VIDEO)
