package de.quavilin.pikopop.core.media

/**
 * The gate in front of every animation decode. The verdict is pure math on facts the
 * container already carries, evaluated per render call site.
 */
object AnimationBudget {

    /**
     * 2 shifted left by 20 is 2 * 1,048,576 = 2,097,152 bytes.
     */
    const val MAX_BYTES: Long = 2L shl 20

    const val MAX_FRAMES = 300

    /** Frames counted per animation in the worst-case estimate. */
    const val BUFFERED_FRAMES = 2

    const val BYTES_PER_PIXEL = 4

    /**
     * Worst-case bytes for a site: per concurrent animation, [BUFFERED_FRAMES] frames of
     * the site's maximum pixel count plus a file of up to [MAX_BYTES].
     */
    fun worstCaseBytes(site: AnimationSite): Long {
        // For example, 2 concurrent at 1,000,000 pixels gives 2 * (8,000,000 + 2,097,152) =
        // 20,194,304.
        return site.concurrent * (site.maxPixels * (BYTES_PER_PIXEL * BUFFERED_FRAMES) + MAX_BYTES)
    }

    /**
     * Whether to animate. [facts] is consulted only after the size gate passes, so an
     * oversized file never reaches the container parser. An unparseable or single-frame
     * file stays still without a breach.
     */
    fun verdict(site: AnimationSite, byteCount: Long, facts: () -> AnimatedImageFacts?): AnimationVerdict {
        if (byteCount > MAX_BYTES) return AnimationVerdict.Still(BudgetBreach.Bytes)
        val stats = facts() ?: return AnimationVerdict.Still(null)
        if (stats.frameCount <= 1) return AnimationVerdict.Still(null)
        // Multiplying as Long means a large width times height cannot overflow Int. Pixels are
        // checked before frames, so a file breaching both reports Pixels.
        if (stats.width.toLong() * stats.height > site.maxPixels) return AnimationVerdict.Still(BudgetBreach.Pixels)
        if (stats.frameCount > MAX_FRAMES) return AnimationVerdict.Still(BudgetBreach.Frames)
        return AnimationVerdict.Play
    }
}
