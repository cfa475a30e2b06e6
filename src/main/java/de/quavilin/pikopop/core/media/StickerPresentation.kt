/*
 * Decides how a sticker is shown: as artwork, animated or still with an optional note, or as a
 * Fallback that carries a message from StickerTexts. The checks in of run in a fixed order, so a
 * missing source takes precedence over a type that MediaSizing rejects, and that in turn takes
 * precedence over size.
 */
package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.MediaRef

interface StickerPresentation {
    data class Artwork(val animate: Boolean, val note: String?) : StickerPresentation

    data class Fallback(val reason: String) : StickerPresentation

    companion object {
        /**
         * 8 MiB (8 × 1024 × 1024 bytes). A known size above this gives a Fallback before the type
         * is looked at further.
         */
        const val MAX_BYTES = 8_388_608L

        /**
         * 2 MiB. An animatable sticker above this is shown still with a note instead of animating.
         */
        const val ANIMATION_BUDGET_BYTES = 2_097_152L

        private val ANIMATABLE_TYPES = setOf("image/gif", "image/webp")

        private val KNOWN_STILL_TYPES =
            setOf(
                "image/jpeg",
                "image/jpg",
                "image/png",
                "image/bmp",
                "image/heic",
                "image/heif",
            )

        fun of(
            source: MediaRef?,
            mimeType: String?,
            sizeBytes: Long?,
        ): StickerPresentation {
            if (source == null) return Fallback(StickerTexts.NO_MEDIA)

            if (!MediaSizing.canDisplay(mimeType)) {
                return Fallback(StickerTexts.UNSUPPORTED_TYPE)
            }

            if (sizeBytes != null && sizeBytes > MAX_BYTES) {
                return Fallback(StickerTexts.TOO_LARGE)
            }

            val type = mimeType?.lowercase()
            // Known still formats return here, so the animation budget applies only to the
            // remaining types.
            if (type in KNOWN_STILL_TYPES) {
                return Artwork(animate = false, note = null)
            }

            val nativeAnimation = declaresAnimatable(type)
            // An unknown size (null) counts as within budget. For example, a 3,000,000-byte
            // image/webp exceeds 2,097,152 and is shown still with ANIMATION_TOO_LARGE.
            if (nativeAnimation && sizeBytes != null && sizeBytes > ANIMATION_BUDGET_BYTES) {
                return Artwork(animate = false, note = StickerTexts.ANIMATION_TOO_LARGE)
            }

            // Types in neither set also land here with animate = true, and so does a null type if
            // canDisplay accepts it.
            return Artwork(animate = true, note = null)
        }

        fun declaresAnimatable(mimeType: String?): Boolean = mimeType?.lowercase() in ANIMATABLE_TYPES
    }
}
