package de.quavilin.pikopop.core.media

import coil3.ImageLoader
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import de.quavilin.pikopop.core.matrix.MediaRepository
import okio.Buffer

/**
 * Loads the bytes of a [MxcImage] through [MediaRepository.loadMedia] and hands
 * them to Coil as an in-memory source.
 */
class MxcFetcher(
    private val model: MxcImage,
    private val options: Options,
    private val repository: MediaRepository,
) : Fetcher {

    /**
     * The whole media is held in memory before decoding. A failed load is rethrown so Coil fails
     * the request, and the null MIME type leaves the format to the decoders.
     */
    override suspend fun fetch(): FetchResult =
        SourceFetchResult(
            source = ImageSource(
                source = Buffer().apply { write(repository.loadMedia(model.ref, model.thumbnail).getOrThrow()) },
                fileSystem = options.fileSystem,
            ),
            mimeType = null,
            dataSource = DataSource.NETWORK,
        )

    /**
     * Creates a [MxcFetcher] for every [MxcImage], all sharing [repository].
     */
    class Factory(private val repository: MediaRepository) : Fetcher.Factory<MxcImage> {
        // The image loader is not used; every fetcher shares the one repository.
        override fun create(data: MxcImage, options: Options, imageLoader: ImageLoader): Fetcher =
            MxcFetcher(data, options, repository)
    }
}
