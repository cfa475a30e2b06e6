package de.quavilin.pikopop.feature.timeline

/**
 * Zoom and pan state of an image viewer. Pure data + pure functions, no Compose types.
 */
data class ImageZoom(val scale: Float = 1f, val offsetX: Float = 0f, val offsetY: Float = 0f) {
  /** True once the image is scaled above [MIN_SCALE]. */
  val zoomed: Boolean get() = scale > 1f

  /**
   * factor multiplies the current scale, so successive pinches compound before clamping.
   */
  fun pinchedBy(factor: Float, viewWidth: Float, viewHeight: Float): ImageZoom =
    withinBounds(scale * factor, offsetX, offsetY, viewWidth, viewHeight)

  fun pannedBy(deltaX: Float, deltaY: Float, viewWidth: Float, viewHeight: Float): ImageZoom =
    withinBounds(scale, offsetX + deltaX, offsetY + deltaY, viewWidth, viewHeight)

  /** Double-tap jumps to [DOUBLE_TAP_SCALE] centered, or resets if already zoomed. */
  fun toggled(): ImageZoom =
    if (zoomed) ImageZoom() else ImageZoom(scale = DOUBLE_TAP_SCALE)

  /** Scale is clamped to [MIN_SCALE]..[MAX_SCALE]; offset is clamped to half the scaled overflow on each axis. */
  private fun withinBounds(wantedScale: Float, wantedX: Float, wantedY: Float, viewWidth: Float, viewHeight: Float): ImageZoom {
    // Scale is clamped first so that the offset limits use the scale actually applied.
    val newScale = wantedScale.coerceIn(MIN_SCALE, MAX_SCALE)
    // At scale 1 the limit is zero, so panning does nothing; at 2.5 on a 400-wide view it is ±300.
    val maxOffsetX = (viewWidth * (newScale - 1f) / 2f)
    val maxOffsetY = (viewHeight * (newScale - 1f) / 2f)
    return ImageZoom(
      newScale,
      wantedX.coerceIn(-maxOffsetX, maxOffsetX),
      wantedY.coerceIn(-maxOffsetY, maxOffsetY),
    )
  }

  companion object {
    const val MIN_SCALE = 1f
    const val MAX_SCALE = 4f
    const val DOUBLE_TAP_SCALE = 2.5f
  }
}
