@file:JvmName("StickerArtworkKt")

package de.quavilin.pikopop.core.media

/** The picture could not be read into a bitmap. */
internal const val UNDECODABLE: String = "Das Bild konnte nicht gelesen werden"

/**
 * A keyline needs the subject carved out first: with no transparency there is no contour to trace.
 */
internal const val KEYLINE_NEEDS_TRANSPARENCY: String = "Der weiße Rand braucht einen entfernten Hintergrund"

/**
 * How far the white rim reaches, on the 512px grid.
 */
internal const val KEYLINE_PIXELS: Int = 12
