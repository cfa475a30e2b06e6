package de.quavilin.pikopop.feature.timeline

/**
 * User-facing wording of the video compression.
 */
object VideoCompressionTexts {

    const val CANCEL = "Abbrechen"

    /** The wording for "one is running", without the file name. */
    const val RUNNING = "wird komprimiert"

    /** The row label, with the progress when it is known. */
    fun label(fileName: String, percent: Int?): String =
        if (percent != null) "$fileName $RUNNING, $percent %" else "$fileName $RUNNING \u2026"

    /** The failure message, with the reason when one is given. */
    fun failure(reason: String?): String =
        if (!reason.isNullOrBlank()) {
            "Das Video konnte nicht komprimiert werden: $reason"
        } else {
            "Das Video konnte nicht komprimiert werden"
        }
}
