@file:JvmName("StickerKt")

package de.quavilin.pikopop.core.matrix.model

/**
 * MIME types whose raw bytes can carry animation.
 */
internal val ANIMATABLE_MIME_TYPES = setOf("image/gif", "image/apng", "image/webp")
