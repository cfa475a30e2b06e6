package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Komprimiert ausgehende Bilder zu WebP, gedreht nach Exif und verkleinert nach Plan.
 */
class WebpImageCompressor(
    private val sdkInt: Int = Build.VERSION.SDK_INT,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ImageCompressor {
    override suspend fun compress(source: OutgoingImage): CompressionOutcome =
        withContext(dispatcher) {
            try {
                recode(source)
            } catch (t: Throwable) {
                // Every error during recoding, including running out of memory while decoding, is
                // reported as Failed rather than thrown to the caller.
                CompressionOutcome.Failed(t.message ?: "Das Bild konnte nicht komprimiert werden")
            }
        }

    private fun recode(source: OutgoingImage): CompressionOutcome {
        val file = File(source.filePath)
        if (!file.isFile || file.length() == 0L) {
            return CompressionOutcome.Failed("Das Bild konnte nicht gelesen werden")
        }

        // Erst nur die Maße und den Typ lesen, ohne das Bild zu dekodieren.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth,
        // outHeight and outMimeType.
        BitmapFactory.decodeFile(source.filePath, bounds)

        // Der erkannte Typ geht vor dem angegebenen.
        val imageMime = bounds.outMimeType ?: source.mimeType
        // Skip reasons are checked before the size check, so a skippable type keeps its own reason
        // even when its size cannot be read.
        val skip = ImageCompression.skipFor(imageMime, file.mayBeAnimated())
        if (skip != null) return CompressionOutcome.Kept(skip)

        // Ohne Maße kein Ziel.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return CompressionOutcome.Kept(CompressionSkip.NotDecodable)
        }

        val plan = ImageCompression.planFor(bounds.outWidth, bounds.outHeight, sdkInt)
        val decode = BitmapFactory.Options().apply { inSampleSize = plan.sampleSize }
        val decodedBitmap = BitmapFactory.decodeFile(source.filePath, decode)
            ?: return CompressionOutcome.Kept(CompressionSkip.NotDecodable)

        // Ob ein Bild durchscheint, zeigt erst das dekodierte Bitmap.
        if (ImageCompression.mayCarryTransparency(imageMime) && decodedBitmap.isTranslucent()) {
            // Recycling here frees the decoded pixels before the early return.
            decodedBitmap.recycle()
            return CompressionOutcome.Kept(CompressionSkip.Transparent)
        }

        val correction = ExifOrientation.turnFor(orientationOf(source.filePath))
        val bitmap = decodedBitmap.turnedBy(correction)
            .scaledTo(correction.applyTo(plan.target))
        val width = bitmap.width
        val height = bitmap.height
        // Blurhash aus dem gedrehten und skalierten Bild.
        val blurhash = ImageBlurhash.of(bitmap)

        // The millisecond prefix keeps names apart for compressions started at different moments
        // in the same folder.
        val compressed = File(file.parentFile, System.currentTimeMillis().toString() + "-" + compressedName())
        val written = compressed.outputStream().use { out ->
            bitmap.compress(compressFormat(plan.choice), plan.quality, out)
        }
        bitmap.recycle()

        // Nur behalten, wenn die neue Datei kleiner als das Original ist.
        val compressedSize = compressed.length()
        // The declared size takes precedence; the file length is read only when no size was given.
        val originalSize = source.sizeBytes ?: file.length()
        // A failed encode, an empty result, or one that is not smaller than the original is
        // deleted, so only a real saving replaces the image.
        if (!written || compressedSize <= 0 || compressedSize >= originalSize) {
            compressed.delete()
            return CompressionOutcome.Kept(CompressionSkip.NotSmaller)
        }

        return CompressionOutcome.Compressed(
            OutgoingImage(
                filePath = compressed.absolutePath,
                fileName = compressedName(),
                mimeType = WebpFormat.MIME_TYPE,
                width = width,
                height = height,
                sizeBytes = compressedSize,
                caption = source.caption,
                blurhash = blurhash,
            ),
        )
    }

    companion object {
        /** So viele Bytes vom Dateianfang reichen, um animierte Bilder zu erkennen. */
        private const val HEADER_WINDOW = 4096

        /** Beim Suchen nach Transparenz wird nur jede siebte Zeile geprüft. */
        private const val ROW_STRIDE = 7

        /** Dateiname für das erzeugte WebP. */
        private fun compressedName(): String =
            OutgoingMediaNaming.fileNameFor(WebpFormat.MIME_TYPE, "bild")

        /**
         * Prüft den Dateianfang auf ein möglicherweise animiertes Bild.
         */
        private fun File.mayBeAnimated(): Boolean {
            val header = inputStream().use { input ->
                val buffer = ByteArray(HEADER_WINDOW)
                val bytesRead = input.read(buffer)
                // A single read may return fewer bytes than the window; only the bytes actually
                // read are kept, and an empty file gives an empty header.
                if (bytesRead <= 0) ByteArray(0) else buffer.copyOf(bytesRead)
            }
            return AnimatedImageProbe.mayBeAnimated(header)
        }

        /**
         * Die Exif-Ausrichtung der Datei; 0, wenn sie fehlt oder nicht lesbar ist.
         */
        internal fun orientationOf(path: String): Int =
            try {
                ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED,
                )
            } catch (_: Throwable) {
                // Ein Tag, den Android nicht lesen kann, ist kein Grund, das Bild zu verweigern.
                ExifInterface.ORIENTATION_UNDEFINED
            }

        /**
         * Tastet jede [ROW_STRIDE]-te Zeile auf durchscheinende Pixel ab.
         */
        private fun Bitmap.isTranslucent(): Boolean {
            // A bitmap without an alpha channel cannot be translucent, so no pixels are read.
            if (!hasAlpha()) return false
            val row = IntArray(width)
            for (y in 0 until height step ROW_STRIDE) {
                // One full row is read into the reused buffer; rows between the sampled ones are
                // never checked.
                getPixels(row, 0, width, 0, y, width, 1)
                if (ImageCompression.isTranslucent(row)) return true
            }
            return false
        }

        /** WEBP_LOSSY gibt es erst ab Android 11; darunter bleibt das alte WEBP. */
        @Suppress("DEPRECATION")
        private fun compressFormat(choice: CompressChoice): Bitmap.CompressFormat = when (choice) {
            CompressChoice.WebpLegacy -> Bitmap.CompressFormat.WEBP
            // choiceFor works from the injected sdkInt, but the WEBP_LOSSY constant exists only on
            // the running device's API level, so the real SDK level is checked again here.
            CompressChoice.WebpLossy -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                Bitmap.CompressFormat.WEBP
            }
        }
    }
}
