package de.quavilin.pikopop.core.media

import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Locale

/**
 * Metadaten-Bereinigung für hochgeladene Medien. Je nach erkanntem Format übernimmt der passende
 * Scrubber die Arbeit.
 */
object MediaScrub {
    private val cleanableImageTypes = setOf(
        "image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif",
    )

    /**
     * Nur diese Bildformate werden bereinigt; alle anderen (und ein fehlender Typ) bleiben unberührt.
     */
    fun canCleanImage(mimeType: String?) = mimeType?.lowercase(Locale.ROOT) in cleanableImageTypes

    /**
     * Checks run in this order and the first matching format decides; null means no scrubber
     * recognised the bytes.
     */
    fun image(bytes: ByteArray): ByteArray? = when {
        JpegScrub.isJpeg(bytes) -> JpegScrub.scrub(bytes)
        PngScrub.isPng(bytes) -> PngScrub.scrub(bytes)
        WebpScrub.isWebp(bytes) -> WebpScrub.scrub(bytes)
        GifScrub.isGif(bytes) -> GifScrub.scrub(bytes)
        else -> null
    }

    /**
     * Bereinigt die Datei gleich am Platz (Temp-Datei, dann Verschieben). Bei unbekanntem Format
     * oder Fehler kommt eine Meldung zurück und die Datei bleibt, wie sie ist.
     */
    fun image(file: File): ScrubOutcome {
        // A read or scrub error counts the same as an unknown format, and in both cases nothing
        // has been written yet, so the file stays untouched.
        val cleaned = runCatching { image(file.readBytes()) }.getOrNull()
            ?: return ScrubOutcome.Unsupported(IMAGE_UNSUPPORTED)
        // The scratch file sits next to the original, so the original is replaced only after the
        // cleaned bytes are fully written.
        val scratch = File(file.parentFile, file.name + ".bereinigt")
        return runCatching {
            scratch.writeBytes(cleaned)
            Files.move(scratch.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
            ScrubOutcome.Cleaned
        }.getOrElse {
            // Removes a leftover scratch file so a failed write leaves no extra file behind.
            scratch.delete()
            ScrubOutcome.Unsupported(it.message ?: IMAGE_UNSUPPORTED)
        }
    }

    fun isoMedia(file: File): ScrubOutcome = IsoMediaScrub.scrub(file)

    fun isoMediaBrand(file: File): String? = IsoMediaScrub.majorBrand(file)

    fun isoMediaBrand(input: InputStream): String? = IsoMediaScrub.majorBrand(input)

    const val IMAGE_UNSUPPORTED = "Aus diesem Bildformat lassen sich die Metadaten nicht entfernen"
}
