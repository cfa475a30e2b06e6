package de.quavilin.pikopop.feature.timeline

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks the camera app to hold the recording to [durationLimitSeconds] when a positive limit is set.
 *
 * The limit travels as the intent's duration extra; a camera app that ignores it records on.
 */
internal class CaptureVideoWithinLength(
    private val durationLimitSeconds: Int?,
) : ActivityResultContracts.CaptureVideo() {

    override fun createIntent(
        context: Context,
        input: Uri,
    ): Intent =
        super.createIntent(
            context,
            input,
        ).apply { durationLimitSeconds?.takeIf { it > 0 }?.let { putExtra(MediaStore.EXTRA_DURATION_LIMIT, it) } }
}
