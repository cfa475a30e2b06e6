package de.quavilin.pikopop.feature.timeline

/**
 * One launcher set, with every entry right inside of it.
 */
class AttachmentPicker(
    private val pickGallery: () -> Unit,
    private val takePhoto: () -> Unit,
    private val recordVideo: () -> Unit,
    private val pickFile: () -> Unit,
) {
    fun onPickGallery() = pickGallery()

    fun onPickFile() = pickFile()

    fun onTakePhoto() = takePhoto()

    fun onRecordVideo() = recordVideo()
}
