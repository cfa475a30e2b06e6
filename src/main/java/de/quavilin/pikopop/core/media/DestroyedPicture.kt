package de.quavilin.pikopop.core.media

import java.io.File

/** A picture file together with its pixel dimensions. */
private data class DestroyedPicture(
    val file: File,
    val width: Int,
    val height: Int,
)
