@file:JvmName("MxcFetcherKt")

package de.quavilin.pikopop.core.media

import android.content.Context
import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.gif.AnimatedImageDecoder
import de.quavilin.pikopop.core.matrix.MediaRepository
import java.io.File
import okio.FileSystem
import okio.Path.Companion.toOkioPath

/**
 * Upper bound of the disk cache for Matrix media.
 */
private const val MEDIA_CACHE_BYTES = 128L * 1024 * 1024

const val MEDIA_CACHE_DIRECTORY = "matrix-media"

/**
 * The app's image loader: Matrix content through [MxcFetcher], animations
 * through [BudgetedAnimationDecoder] and Coil's animated decoder, and a disk
 * cache in [cacheDirectory].
 */
fun pikoImageLoader(context: Context, repository: MediaRepository, cacheDirectory: File): ImageLoader =
    ImageLoader.Builder(context)
        .components {
            add(MxcImageKeyer(), MxcImage::class)
            add(MxcFetcher.Factory(repository), MxcImage::class)
            // Coil tries decoders in the order they are added, so this one gets the first chance
            // at animated images, ahead of Coil's own.
            add(BudgetedAnimationDecoder.Factory())
            add(AnimatedImageDecoder.Factory())
        }
        .diskCache {
            // The limit is 128 MiB, which is 134,217,728 bytes; beyond it Coil evicts entries.
            DiskCache.Builder()
                .directory(cacheDirectory.toOkioPath())
                // Okio's file system, not the platform's.
                .fileSystem(FileSystem.SYSTEM)
                .maxSizeBytes(MEDIA_CACHE_BYTES)
                .build()
        }
        .build()
