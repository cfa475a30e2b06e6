/*
 * Turns the composer's attachment actions into Android activity-result launches and returns staged
 * outgoing media through callbacks. rememberAttachmentPicker registers four launchers and returns
 * an AttachmentPicker whose lambdas start them. Camera actions first create a cache file, keep it
 * in pendingCapture or pendingVideo and pass its FileProvider URI; the result callback then takes
 * the file back from that state. Picked gallery items and documents are staged on Dispatchers.IO
 * in the composition's coroutine scope, while camera results are staged directly in the result
 * callback.
 */
package de.quavilin.pikopop.feature.timeline

import android.content.ContentResolver
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import de.quavilin.pikopop.core.media.MediaScrub
import de.quavilin.pikopop.core.media.OutgoingFileFactory
import de.quavilin.pikopop.core.media.OutgoingImageFactory
import de.quavilin.pikopop.core.media.OutgoingVideoFactory
import de.quavilin.pikopop.core.media.VideoCompressionRules
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The device launchers behind the composer's Anhang affordance: the system Photo Picker for images
 * and videos together, a document picker, and the camera capturing either stills or a bounded video
 * into a FileProvider-backed cache file.
 */
class AttachmentPicker(
    private val launchGalleryPicker: () -> Unit,
    private val takePicture: () -> Unit,
    private val recordVideo: () -> Unit,
    private val launchFilePicker: () -> Unit,
) {
    /** Images and videos from the system picker. */
    fun pickFromPhotoPicker() = launchGalleryPicker()

    /** Camera still. */
    fun capturePicture() = takePicture()

    /** Camera video bounded to what the upload limit and quality can hold. */
    fun captureVideo() = recordVideo()

    /** A document of any type. */
    fun pickFile() = launchFilePicker()
}

/**
 * Wires the composer's Anhang launchers. [onGalleryPicked] receives the picked images and videos
 * that could be staged, with the dropped remainder reported through [onFailure]; a camera still goes
 * to [onImagesStaged], a camera video to [onVideoPicked] and a picked document to [onFilePicked].
 * Staging failures surface through [onFailure].
 */
@Composable
fun rememberAttachmentPicker(
    onGalleryPicked: (GallerySelection) -> Unit,
    onImagesStaged: (List<OutgoingImage>) -> Unit,
    onVideoPicked: (OutgoingVideo) -> Unit,
    onFilePicked: (OutgoingFile) -> Unit,
    maxUploadBytes: Long?,
    videoQuality: VideoQuality,
    onFailure: (String) -> Unit,
): AttachmentPicker {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Must name a FileProvider the app declares; getUriForFile throws for an unknown authority or
    // a file outside its paths, and the camera lambdas catch that and report it.
    val authority = "${context.packageName}.fileprovider"

    // Files the camera writes into until its result arrives.
    val pendingCapture = remember { mutableStateOf<File?>(null) }
    val pendingVideo = remember { mutableStateOf<File?>(null) }
    // Seconds the camera may record so the video fits maxUploadBytes at videoQuality; recomputed
    // on every recomposition, so a changed limit reaches the contract below.
    val recordableSeconds = VideoCompressionRules.recordableSeconds(maxUploadBytes, videoQuality)

    // Results arrive as content URIs, at most PickedMedia.MAX_AT_ONCE of them; an empty list, as
    // on cancel, reports nothing.
    val pickMedia = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = PickedMedia.MAX_AT_ONCE),
    ) { uris ->
        if (uris.isNotEmpty()) {
            scope.launch {
                val (images, videos) = withContext(Dispatchers.IO) {
                    val resolver = context.contentResolver
                    // URIs are grouped by what PickedMedia.kindOf returns for their MIME type,
                    // given a lambda that can read the ISO media brand; URIs of other kinds are
                    // neither staged nor counted as failed.
                    val byKind = uris.groupBy { uri ->
                        PickedMedia.kindOf(resolver.getType(uri)) { resolver.isoMediaBrand(uri) }
                    }
                    val images = byKind[PickedMediaKind.Image].orEmpty()
                        .map { uri -> OutgoingImageFactory.stage(context.contentResolver, uri, context.cacheDir) }
                    val videos = byKind[PickedMediaKind.Video].orEmpty()
                        .map { uri -> OutgoingVideoFactory.stage(context.contentResolver, uri, context.cacheDir) }
                    images to videos
                }
                // Each staging call yields a Result: with three images, one failing, and two good
                // videos, the selection holds two of each and notPrepared gets 1 and 0.
                val selection = GallerySelection(
                    images = images.mapNotNull { it.getOrNull() },
                    videos = videos.mapNotNull { it.getOrNull() },
                )
                val failed = images.count { it.isFailure } + videos.count { it.isFailure }
                // Successes and failures are reported independently, so a partly failed pick
                // triggers both callbacks and a wholly failed one only onFailure.
                if (selection.isNotEmpty) onGalleryPicked(selection)
                if (failed > 0) onFailure(PickedMedia.notPrepared(images.count { it.isFailure }, videos.count { it.isFailure }))
            }
        }
    }

    val pickFile = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) {
            scope.launch {
                val staged = withContext(Dispatchers.IO) {
                    OutgoingFileFactory.stage(context.contentResolver, uri, context.cacheDir)
                }
                staged.onSuccess(onFilePicked)
                    .onFailure { throwable -> onFailure(throwable.message ?: FILE_STAGING_FAILED) }
            }
        }
    }

    val takePicture = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { saved ->
        val file = pendingCapture.value
        // The pending file is cleared before it is used, so a later launch never sees this
        // capture's file.
        pendingCapture.value = null
        if (saved && file != null) {
            OutgoingImageFactory.fromCapture(file)
                .onSuccess { image -> onImagesStaged(listOf(image)) }
                .onFailure { throwable -> onFailure(throwable.message ?: STAGING_FAILED) }
        }
    }

    // Keyed on the limit, so a new contract with a new duration extra is made only when
    // recordableSeconds changes.
    val captureContract = remember(recordableSeconds) { CaptureVideoWithinLength(recordableSeconds) }
    val captureVideo = rememberLauncherForActivityResult(
        captureContract,
    ) { saved ->
        val file = pendingVideo.value
        pendingVideo.value = null
        if (saved && file != null) {
            OutgoingVideoFactory.fromCapture(file)
                .onSuccess(onVideoPicked)
                .onFailure { throwable -> onFailure(throwable.message ?: VIDEO_STAGING_FAILED) }
        } else {
            // The cache file made for a cancelled or failed recording is deleted here.
            file?.delete()
        }
    }

    return remember(pickMedia, pickFile, takePicture, captureVideo) {
        // A camera action stores its cache file as pending before launching; if no URI can be
        // made, onFailure runs and the camera does not start.
        AttachmentPicker(
            launchGalleryPicker = {
                pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
            },
            takePicture = {
                val file = OutgoingImageFactory.stagedFile(context.cacheDir)
                pendingCapture.value = file
                runCatching { FileProvider.getUriForFile(context, authority, file) }
                    .onSuccess(takePicture::launch)
                    .onFailure { throwable -> onFailure(throwable.message ?: STAGING_FAILED) }
            },
            recordVideo = {
                val file = OutgoingVideoFactory.stagedFile(context.cacheDir)
                pendingVideo.value = file
                runCatching { FileProvider.getUriForFile(context, authority, file) }
                    .onSuccess(captureVideo::launch)
                    .onFailure { throwable -> onFailure(throwable.message ?: VIDEO_STAGING_FAILED) }
            },
            launchFilePicker = { pickFile.launch(arrayOf(ANY_DOCUMENT_TYPE)) },
        )
    }
}

/**
 * Reads the content's ISO media brand through MediaScrub and closes the stream; a null stream or
 * any exception gives null.
 */
private fun ContentResolver.isoMediaBrand(uri: Uri): String? =
    runCatching {
        openInputStream(uri)?.use { stream -> MediaScrub.isoMediaBrand(stream) }
    }.getOrNull()

/**
 * Fallback texts shown when a staging exception carries no message of its own.
 */
private const val STAGING_FAILED = "Das Bild konnte nicht vorbereitet werden"
private const val VIDEO_STAGING_FAILED = "Das Video konnte nicht vorbereitet werden"
private const val FILE_STAGING_FAILED = "Die Datei konnte nicht vorbereitet werden"
/**
 * MIME pattern that lets the document picker offer files of every type.
 */
const val ANY_DOCUMENT_TYPE = "*/*"
