/*
 * Holds a room's identifier and display name as one immutable value with data-class equality.
 */
package de.quavilin.pikopop.feature.sticker

data class ShareRoom(
    val roomId: String,
    val name: String,
)
