package de.quavilin.pikopop.core.media

import kotlin.math.max

/**
 * What to do with the animation in a sticker for the grid.
 */
public sealed interface StickerAnimation {
    /** Not animated, or only a single frame. */
    public data object Still : StickerAnimation

    /** Animated, but too big for the grid. Keep the first frame. */
    public data class Dropped(
        public val note: String,
    ) : StickerAnimation

    /**
     * Animated, and within budget: the scrubbed bytes are kept as they are.
     */
    public class Kept(
        public val bytes: ByteArray,
        public val mimeType: String,
        public val width: Int,
        public val height: Int,
    ) : StickerAnimation

    public companion object {
        /** The byte budget quoted in the note for oversized animations. */
        private const val BUDGET_MEGABYTES: Long = 2
        private const val GIF_MIME_TYPE = "image/gif"

        /** Decide `bytes` against the grid budget. */
        public fun of(bytes: ByteArray): StickerAnimation {
            // A still image needs no budget check.
            if (!AnimatedImageProbe.mayBeAnimated(bytes)) return Still
            val facts = AnimatedImageProbe.facts(bytes)
            // When the probe can't read the facts, the animation falls through to the budget
            // check. Only a known frame count of one or less makes it Still.
            if (facts != null && facts.frameCount <= 1) return Still
            val breach =
                AnimationBudget.verdict(AnimationSite.Grid, bytes.size.toLong()) { facts }
            // A Still verdict from the budget drops the animation, and the note names the reported
            // breach.
            if (breach is AnimationVerdict.Still) return Dropped(droppedNote(breach.breach))

            val decoded = requireNotNull(facts)
            // The longer side decides. 600×200 is dropped, while 512×512 is kept.
            if (max(decoded.width, decoded.height) > StickerLimits.MAX_EDGE) {
                return Dropped(droppedNote(BudgetBreach.Pixels))
            }

            // If scrubbing fails, only the first frame is kept.
            val scrubbed =
                MediaScrub.image(bytes) ?: return Dropped("Der Sticker wird das erste Bild der Animation")
            // Anything the scrub returns that is not a GIF is labelled WebP.
            val mimeType = if (GifScrub.isGif(scrubbed)) GIF_MIME_TYPE else "image/webp"
            return Kept(scrubbed, mimeType, decoded.width, decoded.height)
        }

        /** Why a kept-still sticker shows one frame. */
        private fun droppedNote(breach: BudgetBreach?): String =
            when (breach) {
                // The megabyte figure comes from BUDGET_MEGABYTES, so this note reads "größer als
                // 2 MB".
                BudgetBreach.Bytes -> "Der Sticker wird das erste Bild der Animation: größer als $BUDGET_MEGABYTES MB"
                BudgetBreach.Frames -> "Der Sticker wird das erste Bild der Animation: mehr als 300 Einzelbilder"
                BudgetBreach.Pixels -> "Der Sticker wird das erste Bild der Animation: breiter oder höher als 512 px"
                null -> "Der Sticker wird das erste Bild der Animation"
            }
    }
}
