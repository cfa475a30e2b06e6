/*
 * Decides for each fetched image whether it may animate, and hands decoding to the animated or the
 * still decoder to match. The factory peeks at a 4 KiB header without consuming the source. It
 * returns null when the header does not look animated, so other factories can take the image.
 * Otherwise it peeks at the body and asks AnimationBudget for a verdict for the request's site. It
 * then records that verdict on any refusal extra and delegates.
 */
package de.quavilin.pikopop.core.media

import coil3.ImageLoader
import coil3.decode.BitmapFactoryDecoder
import coil3.decode.Decoder
import coil3.fetch.SourceFetchResult
import coil3.gif.AnimatedImageDecoder
import coil3.request.Options
import okio.Buffer
import okio.BufferedSource

private const val HEADER_WINDOW = 4L * 1024

object BudgetedAnimationDecoder {

    fun verdictOf(
        site: AnimationSite,
        header: ByteArray,
        body: () -> ByteArray
    ): AnimationVerdict? {
        // The body lambda is never run here, so still images cost only the header peek.
        if (!AnimatedImageProbe.mayBeAnimated(header)) return null
        val all = body()
        // Facts are passed lazily, so they are parsed only if the budget asks for them.
        return AnimationBudget.verdict(site, all.size.toLong()) { AnimatedImageProbe.facts(all) }
    }

    class Factory : Decoder.Factory {

        override fun create(
            result: SourceFetchResult,
            options: Options,
            imageLoader: ImageLoader
        ): Decoder? {
            val source = result.source.source()
            val site = AnimationSiteExtra.siteOf(options)
            // Body is read up to 2 MiB plus one byte.
            val verdict =
                verdictOf(site, source.bounded(HEADER_WINDOW)) { source.bounded(2_097_153L) }
                    ?: return null
            // Recording comes before delegation, so a Still verdict is noted even though an image
            // is still produced.
            AnimationRefusalExtra.refusalOf(options)?.record(verdict)
            return when (verdict) {
                AnimationVerdict.Play -> AnimatedImageDecoder.Factory().create(result, options, imageLoader)
                is AnimationVerdict.Still ->
                    BitmapFactoryDecoder.Factory().create(result, options, imageLoader)
            }
        }

        // Reads at most [limit] bytes from a peek of the source, leaving the source itself unconsumed.
        private fun BufferedSource.bounded(limit: Long): ByteArray {
            // Reading through peek leaves every byte in place for the delegate decoder.
            val reader = peek()
            val sink = Buffer()
            var remaining = limit
            while (remaining > 0) {
                // A single read may return fewer bytes than asked, so this loops until the limit
                // is reached or the source ends.
                val read = reader.read(sink, remaining)
                if (read == -1L) break
                remaining -= read
            }
            return sink.readByteArray()
        }
    }
}
