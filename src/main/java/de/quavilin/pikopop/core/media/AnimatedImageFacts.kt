package de.quavilin.pikopop.core.media

/** What the container facts say about a GIF or animated WebP. */
data class AnimatedImageFacts(
    val width: Int,
    val height: Int,
    val frameCount: Int,
    /** Sum of the frame delays. */
    val durationMillis: Int,
    /** Size of the whole file in bytes. */
    val byteCount: Int,
)
