/*
 * Launches the system document creator for a MediaSaveRequest, prefilled with its file name and
 * MIME type, and returns the chosen document's URI.
 */
package de.quavilin.pikopop.feature.timeline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

private const val ANY_BINARY = "application/octet-stream"

/**
 * ACTION_CREATE_DOCUMENT with the file's MIME type.
 *
 * Without a known type the document is created as application/octet-stream.
 */
class CreateTypedDocument :
    ActivityResultContract<MediaSaveRequest, Uri?>() {
    /**
     * CATEGORY_OPENABLE asks for a document that can be opened as a stream.
     */
    override fun createIntent(
        context: Context,
        input: MediaSaveRequest,
    ) = Intent(Intent.ACTION_CREATE_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType(
            input.documentMimeType ?: ANY_BINARY,
        ).putExtra(Intent.EXTRA_TITLE, input.fileName)

    /**
     * Null when the user cancelled or the result carries no URI.
     */
    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): Uri? = intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
}
