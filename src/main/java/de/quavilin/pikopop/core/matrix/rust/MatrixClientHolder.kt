package de.quavilin.pikopop.core.matrix.rust

import android.content.Context
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.ClientBuildException
import org.matrix.rustcomponents.sdk.ClientBuilder
import org.matrix.rustcomponents.sdk.ClientSessionDelegate
import org.matrix.rustcomponents.sdk.Session
import org.matrix.rustcomponents.sdk.SlidingSyncVersion
import org.matrix.rustcomponents.sdk.SlidingSyncVersionBuilder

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
    private var target: ClientTarget? = null

    /** The live client for [target], creating it on first use. */
    @Throws(ClientBuildException::class)
    suspend fun clientFor(target: ClientTarget): Client = mutex.withLock {
        // The existing client is reused only for the same homeserver; a client of another one is
        // destroyed and a new one built for the new target.
        client?.let {
            if (this.target?.homeserver() == target.homeserver()) return@withLock it
            it.destroy()
            client = null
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
        configured.build().also { client = it; this.target = target }
    }

    /** The client if one exists; never creates one. */
    suspend fun current(): Client? = mutex.withLock { client }

    /** Destroys the client, if any. Idempotent. */
    suspend fun release() = mutex.withLock {
        // Holds the same lock, so clientFor cannot return a client while it is being destroyed.
        client?.destroy()
        client = null
        target = null
    }
}

/** The homeserver a target names, compared without a trailing slash. */
private fun ClientTarget.homeserver(): String = when (this) {
    is ClientTarget.Discover -> serverNameOrUrl
    is ClientTarget.Stored -> homeserverUrl
}.trimEnd('/')

/** An SDK [Session] as the domain's [MatrixSession]. */
internal fun Session.toDomain(): MatrixSession =
    MatrixSession(
        userId = userId,
        deviceId = deviceId,
        homeserverUrl = homeserverUrl,
        accessToken = accessToken,
        refreshToken = refreshToken,
        oauthData = oauthData,
        slidingSyncVersion = slidingSyncVersion.name,
    )

/** The stored session rebuilt as an SDK [Session]; an unknown sliding sync version falls back to native. */
internal fun MatrixSession.toSdk(): Session =
    Session(
        accessToken = accessToken,
        refreshToken = refreshToken,
        userId = userId,
        deviceId = deviceId,
        homeserverUrl = homeserverUrl,
        oauthData = oauthData,
        slidingSyncVersion =
            runCatching { SlidingSyncVersion.valueOf(slidingSyncVersion) }
                .getOrDefault(SlidingSyncVersion.NATIVE),
    )
