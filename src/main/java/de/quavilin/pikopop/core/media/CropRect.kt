package de.quavilin.pikopop.core.media

/** A square crop: its top-left corner and its edge length. */
data class CropRect(val left: Int, val top: Int, val size: Int)
