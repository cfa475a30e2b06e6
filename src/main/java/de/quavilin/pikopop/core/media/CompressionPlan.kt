package de.quavilin.pikopop.core.media

/** One encode attempt: the decode sample size, the target pixel size, the encoder quality and the codec. */
data class CompressionPlan(
    val sampleSize: Int,
    val target: PixelSize,
    val quality: Int,
    val choice: CompressChoice,
)
