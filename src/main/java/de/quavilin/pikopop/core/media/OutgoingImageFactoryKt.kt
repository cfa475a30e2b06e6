@file:JvmName("OutgoingImageFactoryKt")

package de.quavilin.pikopop.core.media

import android.graphics.BitmapFactory
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import java.io.File

/** The subdirectory of the cache outgoing files are staged in. */
const val OUTGOING_DIRECTORY = "ausgehend"

/** The directory, created on first touch. */
fun outgoingDirectory(cacheDirectory: File): File =
    File(cacheDirectory, OUTGOING_DIRECTORY).apply { mkdirs() }

/**
 * The MIME type the staged bytes end up with, given what the scrub
 * reported: a cleaned file's first bytes decide, falling back to the
 * declared type. A file the scrub could not touch keeps the declared
 * type, unless that is a type the scrub can clean, in which case it
 * goes out as a document.
 */
internal fun mimeTypeAfter(staged: File, outcome: ScrubOutcome, declared: String): String =
    when (outcome) {
        ScrubOutcome.Cleaned -> ImageHeader.read(staged.headerWindow())?.mimeType ?: declared
        is ScrubOutcome.Unsupported -> declared.takeUnless { MediaScrub.canCleanImage(it) }
            ?: OutgoingMediaKind.Document.defaultMimeType
    }

private fun File.headerWindow(): ByteArray = inputStream().use { input ->
    ByteArray(HEADER_WINDOW).let { window -> window.copyOf(input.read(window).coerceAtLeast(0)) }
}

/** How many leading bytes the image header is read from. */
private const val HEADER_WINDOW = 256 * 1024

/** Describes the staged file as an outgoing image of [mimeType]. */
internal fun File.described(mimeType: String): OutgoingImage {
    val bounds = imageBounds()
    return OutgoingImage(
        filePath = absolutePath,
        fileName = OutgoingMediaNaming.fileNameFor(mimeType, "bild"),
        mimeType = mimeType,
        width = bounds?.first,
        height = bounds?.second,
        sizeBytes = length(),
        blurhash = ImageBlurhash.of(this),
    )
}

/** Reads a staged file's pixel bounds without decoding it. */
private fun File.imageBounds(): Pair<Int, Int>? {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(absolutePath, options)
    return if (options.outWidth > 0 && options.outHeight > 0) options.outWidth to options.outHeight else null
}
