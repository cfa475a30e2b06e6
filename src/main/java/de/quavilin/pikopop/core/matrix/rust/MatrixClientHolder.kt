package de.quavilin.pikopop.core.matrix.rust

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.gallarel.rustcomponents.sdk.Client
import org.gallarel.rustcomponents.sdk.ClientBuildException
import org.gallarel.rustcomponents.sdk.ClientBuilder
import org.gallarel.rustcomponents.sdk.ClientSessionDelegate
import org.gallarel.rustcomponents.sdk.SlidingSyncVersionBuilder

/**
 * Owns the single Rust [Client], built lazily under a mutex and reused afterwards.
 */
internal class MatrixClientHolder(
    private val paths: MatrixStorePaths,
    private val userAgent: String,
    private val sessionDelegate: ClientSessionDelegate,
    private val androidContext: Context,
    private val platform: RustPlatform = RustPlatform.shared,
) {
    /**
     * Serialises creation so concurrent callers never build two clients.
     */
    private val mutex = Mutex()
    private var client: Client? = null

    /** The live client for [target], creating it on first use. */
    @Throws(ClientBuildException::class)
    suspend fun clientFor(target: ClientTarget): Client = mutex.withLock {
        // Later calls get the existing client whatever their target. The target only affects the
        // first build.
        client?.let {
            return@withLock it
        }
        // Platform init and directories must be ready before the builder receives the paths.
        platform.ensureInitialized(androidContext)
        paths.prepare()
        val builder = ClientBuilder()
            .sessionPaths(
                dataPath = paths.dataDirectory.absolutePath,
                cachePath = paths.cacheDirectory.absolutePath,
            )
            .userAgent(userAgent)
            .setSessionDelegate(sessionDelegate)
        val configured = when (target) {
            is ClientTarget.Stored -> builder
                .homeserverUrl(target.homeserverUrl)
                .slidingSyncVersionBuilder(SlidingSyncVersionBuilders.forStored(target.slidingSyncVersion))
            is ClientTarget.Discover -> builder
                .serverNameOrHomeserverUrl(target.serverNameOrUrl)
                .slidingSyncVersionBuilder(SlidingSyncVersionBuilder.DISCOVER_NATIVE)
        }
        // Stored only after build succeeds. A ClientBuildException leaves client null, so the next
        // call retries.
        configured.build().also { client = it }
    }

    /** The client if one exists; never creates one. */
    suspend fun current(): Client? = mutex.withLock { client }

    /** Destroys the client, if any. Idempotent. */
    suspend fun release() = mutex.withLock {
        // Holds the same lock, so clientFor cannot return a client while it is being destroyed.
        client?.destroy()
        client = null
    }
}
