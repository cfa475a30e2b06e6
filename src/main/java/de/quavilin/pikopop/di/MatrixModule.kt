/*
 * Wires the app's Matrix layer into Hilt's singleton component. One shared CoroutineScope and one
 * OkHttpClient are created here and handed to most other providers. A single RustMatrixRepository
 * is built from the store paths, encrypted session store, resolver and pack preferences, then
 * returned under each narrower repository interface. Each DataStore-backed store gets the shared
 * scope plus a lambda naming its file, and the same file functions reappear in localDataWipers so
 * clearing local data removes them. Several providers only bind an Android class to its interface,
 * and a few wrap the repository in small adapters for the outbox, catch-up and live-location code.
 */
package de.quavilin.pikopop.di

import android.content.Context
import android.os.Build
import coil3.ImageLoader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.ElementsIntoSet
import de.quavilin.pikopop.DirectoryWiper
import de.quavilin.pikopop.FileWiper
import de.quavilin.pikopop.LocalDataWiper
import de.quavilin.pikopop.core.datastore.AesGcmSessionCipher
import de.quavilin.pikopop.core.datastore.DataStoreAppearancePreferences
import de.quavilin.pikopop.core.datastore.DataStoreAutoSavePreferences
import de.quavilin.pikopop.core.datastore.DataStoreBlobStore
import de.quavilin.pikopop.core.datastore.DataStoreChatBackgroundPreferences
import de.quavilin.pikopop.core.datastore.DataStoreImagePreferences
import de.quavilin.pikopop.core.datastore.DataStoreLiveLocationRecords
import de.quavilin.pikopop.core.datastore.DataStoreOnboardingPreferences
import de.quavilin.pikopop.core.datastore.DataStoreOutboxStore
import de.quavilin.pikopop.core.datastore.DataStorePackPreferences
import de.quavilin.pikopop.core.datastore.DataStorePushLog
import de.quavilin.pikopop.core.datastore.DataStorePushPreferences
import de.quavilin.pikopop.core.datastore.DataStoreSecurityPreferences
import de.quavilin.pikopop.core.datastore.DataStoreStickerShortcuts
import de.quavilin.pikopop.core.datastore.DataStoreTimelinePreferences
import de.quavilin.pikopop.core.datastore.DataStoreVideoPreferences
import de.quavilin.pikopop.core.datastore.EncryptedSessionStore
import de.quavilin.pikopop.core.datastore.KeystoreSessionKey
import de.quavilin.pikopop.core.datastore.appearanceStoreFile
import de.quavilin.pikopop.core.datastore.autoSaveStoreFile
import de.quavilin.pikopop.core.datastore.chatBackgroundStoreFile
import de.quavilin.pikopop.core.datastore.imageStoreFile
import de.quavilin.pikopop.core.datastore.liveLocationStoreFile
import de.quavilin.pikopop.core.datastore.onboardingStoreFile
import de.quavilin.pikopop.core.datastore.outboxStoreFile
import de.quavilin.pikopop.core.datastore.packStoreFile
import de.quavilin.pikopop.core.datastore.pushLogStoreFile
import de.quavilin.pikopop.core.datastore.pushStoreFile
import de.quavilin.pikopop.core.datastore.securityStoreFile
import de.quavilin.pikopop.core.datastore.sessionStoreFile
import de.quavilin.pikopop.core.datastore.stickerStoreFile
import de.quavilin.pikopop.core.datastore.timelineStoreFile
import de.quavilin.pikopop.core.datastore.videoStoreFile
import de.quavilin.pikopop.core.designsystem.AppearancePreferences
import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences
import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.ImagePreferences
import de.quavilin.pikopop.core.matrix.LiveLocationRecords
import de.quavilin.pikopop.core.matrix.LiveLocationRepository
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.OnboardingPreferences
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.PikoOidc
import de.quavilin.pikopop.core.matrix.PresenceRepository
import de.quavilin.pikopop.core.matrix.ProfileRepository
import de.quavilin.pikopop.core.matrix.PushLog
import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.TimelinePreferences
import de.quavilin.pikopop.core.matrix.TimelineRepository
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.outbox.SessionGate
import de.quavilin.pikopop.core.matrix.outbox.TimelineOpener
import de.quavilin.pikopop.core.matrix.push.HttpPushGatewayLookup
import de.quavilin.pikopop.core.matrix.push.HttpPushGatewayProbe
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup
import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import de.quavilin.pikopop.core.matrix.rust.MatrixStorePaths
import de.quavilin.pikopop.core.matrix.rust.RustMatrixRepository
import de.quavilin.pikopop.core.matrix.sync.CatchUpResult
import de.quavilin.pikopop.core.matrix.sync.CatchUpRun
import de.quavilin.pikopop.core.matrix.sync.CatchUpSync
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import de.quavilin.pikopop.core.media.BackgroundRemover
import de.quavilin.pikopop.core.media.ChatBackdropImages
import de.quavilin.pikopop.core.media.ChatBackgroundPhotoFactory
import de.quavilin.pikopop.core.media.ImageCompressor
import de.quavilin.pikopop.core.media.Media3VideoCompressor
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.MediaStoreSaver
import de.quavilin.pikopop.core.media.MlKitBackgroundRemover
import de.quavilin.pikopop.core.media.StickerArtwork
import de.quavilin.pikopop.core.media.StickerRenderer
import de.quavilin.pikopop.core.media.VideoCompressor
import de.quavilin.pikopop.core.media.WebpImageCompressor
import de.quavilin.pikopop.core.media.pikoImageLoader
import de.quavilin.pikopop.feature.timeline.LiveLocationLauncher
import de.quavilin.pikopop.livelocation.AndroidLiveLocationLauncher
import de.quavilin.pikopop.livelocation.LiveLocationRecovery
import de.quavilin.pikopop.livelocation.LiveLocationSharing
import de.quavilin.pikopop.livelocation.LiveLocationShutdown
import de.quavilin.pikopop.livelocation.LiveLocationSync
import de.quavilin.pikopop.push.AndroidNotificationPermission
import de.quavilin.pikopop.push.AndroidNotificationPublisher
import de.quavilin.pikopop.push.AndroidPushClock
import de.quavilin.pikopop.push.AndroidRoomChannels
import de.quavilin.pikopop.push.CatchUpCoordinator
import de.quavilin.pikopop.push.CatchUpInstaller
import de.quavilin.pikopop.push.NotificationCenter
import de.quavilin.pikopop.push.NotificationPermission
import de.quavilin.pikopop.push.NotificationPublisher
import de.quavilin.pikopop.push.PushClock
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar
import de.quavilin.pikopop.push.RoomChannelSink
import de.quavilin.pikopop.push.UnifiedPushDistributors
import de.quavilin.pikopop.push.WorkManagerCatchUpInstaller
import de.quavilin.pikopop.push.troubleshoot.AndroidTroubleshootPlatform
import de.quavilin.pikopop.push.troubleshoot.TroubleshootPlatform
import de.quavilin.pikopop.shortcut.AndroidConversationShortcuts
import de.quavilin.pikopop.shortcut.ConversationShortcutSink
import java.io.File
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient

/** Reason string of the lease held while the live location is being shared. */
private const val LIVE_LOCATION_LEASE_REASON = "live-location"

@Module
@InstallIn(SingletonComponent::class)
object MatrixModule {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope and its siblings;
     * nothing in this module cancels the scope, so it lives as long as the process and is passed
     * to the repository and every DataStore store.
     */
    @Provides
    @Singleton
    fun applicationScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * A single default client, so homeserver discovery, push gateway lookup and probe, and the
     * repository share its connection pool and dispatcher.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient()

    @Provides
    @Singleton
    fun homeserverResolver(client: OkHttpClient): HomeserverResolver =
        HomeserverResolver(client)

    /**
     * Both directories are folders named matrix in app-private storage; localDataWipers deletes
     * them through the same MatrixStorePaths instance, so moving them here also moves what gets
     * wiped.
     */
    @Provides
    @Singleton
    fun matrixStorePaths(@ApplicationContext context: Context): MatrixStorePaths =
        MatrixStorePaths(
            dataDirectory = File(context.filesDir, "matrix"),
            cacheDirectory = File(context.cacheDir, "matrix"),
        )

    /**
     * The session is kept as an encrypted blob: DataStoreBlobStore persists the bytes in
     * sessionStoreFile, and AesGcmSessionCipher encrypts them with a key from
     * KeystoreSessionKey.orCreate(). Both the file and the key are supplied as lambdas rather than
     * values, leaving it to those classes when to resolve them.
     */
    @Provides
    @Singleton
    fun sessionStore(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): SessionStore =
        EncryptedSessionStore(
            blobStore = DataStoreBlobStore(scope) { sessionStoreFile(context) },
            cipher = AesGcmSessionCipher { KeystoreSessionKey.orCreate() },
        )

    /**
     * Pattern repeated for every preference store below: the shared scope plus a lambda returning
     * the store's file. The same file function is also passed to a FileWiper in localDataWipers,
     * so a new store needs its own entry there to be cleared with the rest.
     */
    @Provides
    @Singleton
    fun appearancePreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): AppearancePreferences =
        DataStoreAppearancePreferences(scope) { appearanceStoreFile(context) }

    @Provides
    @Singleton
    fun chatBackgroundPreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): ChatBackgroundPreferences =
        DataStoreChatBackgroundPreferences(scope) { chatBackgroundStoreFile(context) }

    @Provides
    @Singleton
    fun securityPreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): SecurityPreferences =
        DataStoreSecurityPreferences(scope) { securityStoreFile(context) }

    @Provides
    @Singleton
    fun imagePreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): ImagePreferences =
        DataStoreImagePreferences(scope) { imageStoreFile(context) }

    @Provides
    @Singleton
    fun autoSavePreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): AutoSavePreferences =
        DataStoreAutoSavePreferences(scope) { autoSaveStoreFile(context) }

    @Provides
    @Singleton
    fun imageCompressor(): ImageCompressor = WebpImageCompressor()

    @Provides
    @Singleton
    fun mediaSaver(@ApplicationContext context: Context): MediaSaver = MediaStoreSaver(context)

    @Provides
    @Singleton
    fun videoPreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): VideoPreferences =
        DataStoreVideoPreferences(scope) { videoStoreFile(context) }

    @Provides
    @Singleton
    fun timelinePreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): TimelinePreferences =
        DataStoreTimelinePreferences(scope) { timelineStoreFile(context) }

    /**
     * The compressor gets the application context, not an Activity, so this singleton cannot keep
     * a screen alive.
     */
    @Provides
    @Singleton
    fun videoCompressor(@ApplicationContext context: Context): VideoCompressor =
        Media3VideoCompressor(context)

    @Provides
    @Singleton
    fun backgroundRemover(): BackgroundRemover = MlKitBackgroundRemover()

    /**
     * StickerArtwork receives whatever BackgroundRemover is bound above, which is the ML Kit
     * implementation.
     */
    @Provides
    @Singleton
    fun stickerRenderer(remover: BackgroundRemover): StickerRenderer = StickerArtwork(remover)

    @Provides
    @Singleton
    fun packPreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): PackPreferences =
        DataStorePackPreferences(scope) { packStoreFile(context) }

    @Provides
    @Singleton
    fun stickerShortcuts(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): StickerShortcuts =
        DataStoreStickerShortcuts(scope) { stickerStoreFile(context) }

    @Provides
    @Singleton
    fun pushPreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): PushPreferences =
        DataStorePushPreferences(scope) { pushStoreFile(context) }

    @Provides
    @Singleton
    fun onboardingPreferences(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): OnboardingPreferences =
        DataStoreOnboardingPreferences(scope) { onboardingStoreFile(context) }

    /**
     * localDataWipers both deletes the outbox file and calls outbox.clear() on this same
     * singleton, so the disk copy and the live instance are both reset.
     */
    @Provides
    @Singleton
    fun outboxStore(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): OutboxStore =
        DataStoreOutboxStore(scope) { outboxStoreFile(context) }

    /**
     * This and the similar one-line providers below return the injected class unchanged; they only
     * bind an interface to its Android implementation, which Dagger must be able to construct on
     * its own.
     */
    @Provides
    @Singleton
    fun notificationPublisher(publisher: AndroidNotificationPublisher): NotificationPublisher =
        publisher

    /**
     * Calls made through RoomReadSink land on the NotificationCenter instance that Dagger injects
     * here.
     */
    @Provides
    @Singleton
    fun roomReadSink(center: NotificationCenter): RoomReadSink = center

    @Provides
    @Singleton
    fun notificationPermission(permission: AndroidNotificationPermission): NotificationPermission = permission

    /**
     * Both push gateway helpers use the shared OkHttpClient.
     */
    @Provides
    @Singleton
    fun pushGatewayLookup(client: OkHttpClient): PushGatewayLookup = HttpPushGatewayLookup(client)

    @Provides
    @Singleton
    fun pushGatewayProbe(client: OkHttpClient): PushGatewayProbe = HttpPushGatewayProbe(client)

    @Provides
    @Singleton
    fun troubleshootPlatform(platform: AndroidTroubleshootPlatform): TroubleshootPlatform = platform

    @Provides
    @Singleton
    fun pushDistributors(distributors: UnifiedPushDistributors): PushDistributors = distributors

    /**
     * The sender never sees MatrixRepository itself. It gets two one-method adapters, the outbox
     * store and the repository's sendQueue, all taken from the singleton repository.
     */
    @Provides
    @Singleton
    fun outgoingMessageSender(
        repository: MatrixRepository,
        outbox: OutboxStore,
    ): OutgoingMessageSender {
        // Each open call is forwarded to repository.openTimeline, and the Result is returned as
        // is, failures included.
        val timelineOpener = object : TimelineOpener {
            override suspend fun open(roomId: String): Result<RoomTimeline> =
                repository.openTimeline(roomId)
        }
        // Returns the Boolean from repository.ensureSession() unchanged; the sender sees nothing
        // else of the session.
        val session = object : SessionGate {
            override suspend fun ensure(): Boolean = repository.ensureSession()
        }
        return OutgoingMessageSender(timelineOpener, outbox, repository.sendQueue, session)
    }

    @Provides
    @Singleton
    fun conversationShortcutSink(sink: AndroidConversationShortcuts): ConversationShortcutSink = sink

    @Provides
    @Singleton
    fun roomChannelSink(sink: AndroidRoomChannels): RoomChannelSink = sink

    /**
     * Catch-up work is installed through WorkManager using only the application context.
     */
    @Provides
    @Singleton
    fun catchUpInstaller(
        @ApplicationContext context: Context,
    ): CatchUpInstaller = WorkManagerCatchUpInstaller(context)

    /** Ohne Sync-Manager meldet der Aufhol-Lauf nur, dass keine Session besteht. */
    @Provides
    @Singleton
    fun catchUpSync(
        repository: MatrixRepository,
    ): CatchUpSync {
        // If the repository does not implement SyncManagerOwner, there is no sync manager to
        // drive, and the returned CatchUpSync answers NoSession on every call without touching the
        // repository.
        val owner = repository as? SyncManagerOwner
            ?: return CatchUpSync { CatchUpResult.NoSession }
        // CatchUpRun is built once and reused by every invocation. Its caughtUp signal is the
        // firstSyncCompleted flag mapped out of each emission of observeRooms().
        val run = CatchUpRun(
            syncManager = owner.syncManager,
            caughtUp = { repository.observeRooms().map { it.firstSyncCompleted } },
        )
        // A process that WorkManager started without the app restores the stored session first.
        return CatchUpSync { if (repository.ensureSession()) run.run() else CatchUpResult.NoSession }
    }

    /**
     * Hält den Sync per Lease wach, solange der Block läuft. Liefert die Lease kein Ende,
     * oder gibt es keinen Sync-Manager, läuft der Block direkt.
     */
    @Provides
    @Singleton
    fun liveLocationSync(repository: MatrixRepository): LiveLocationSync {
        // Without a sync manager, the duration is ignored and the block simply runs in the
        // caller's coroutine.
        val owner = repository as? SyncManagerOwner ?: return LiveLocationSync { _, block -> block() }
        // withLease gets the fixed reason tag and the caller's duration unchanged; a null result
        // falls through the elvis to a plain block() call, so the block still runs, only without
        // the lease.
        return LiveLocationSync { duration, block ->
            owner.syncManager.withLease(LIVE_LOCATION_LEASE_REASON, duration) { block() } ?: block()
        }
    }

    @Provides
    @Singleton
    fun liveLocationLauncher(launcher: AndroidLiveLocationLauncher): LiveLocationLauncher = launcher

    /**
     * Live-location records follow the preference pattern; localDataWipers both deletes their file
     * and calls clear() on this instance.
     */
    @Provides
    @Singleton
    fun liveLocationRecords(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): LiveLocationRecords =
        DataStoreLiveLocationRecords(scope) { liveLocationStoreFile(context) }

    /**
     * The push log is treated the same way: during wiping its file is deleted and clear() is
     * called.
     */
    @Provides
    @Singleton
    fun pushLog(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
    ): PushLog =
        DataStorePushLog(scope) { pushLogStoreFile(context) }

    @Provides
    @Singleton
    fun pushClock(clock: AndroidPushClock): PushClock = clock

    /**
     * The one repository instance is passed twice, as SessionRepository and as
     * LiveLocationRepository. nowMillis is a function reference to System.currentTimeMillis, so
     * the wall clock is read anew on each call rather than fixed at construction.
     */
    @Provides
    @Singleton
    fun liveLocationRecovery(
        repository: MatrixRepository,
        records: LiveLocationRecords,
        sharing: LiveLocationSharing,
        sync: LiveLocationSync,
    ): LiveLocationRecovery = LiveLocationRecovery(
        sessionRepository = repository,
        liveLocationRepository = repository,
        records = records,
        sharing = sharing,
        sync = sync,
        nowMillis = System::currentTimeMillis,
    )

    /**
     * Shutdown is the same LiveLocationRecovery singleton seen through a second interface, so both
     * share its state.
     */
    @Provides
    @Singleton
    fun liveLocationShutdown(recovery: LiveLocationRecovery): LiveLocationShutdown = recovery

    /**
     * The coordinator is built from repository.sessionState, registrar.state and the installer;
     * requesting it makes Dagger build PushRegistrar first.
     */
    @Provides
    @Singleton
    fun catchUpCoordinator(
        repository: MatrixRepository,
        registrar: PushRegistrar,
        installer: CatchUpInstaller,
    ): CatchUpCoordinator = CatchUpCoordinator(repository.sessionState, registrar.state, installer)

    /**
     * notificationsPermitted is a lambda, so permission.granted() is asked each time the registrar
     * evaluates it, and a later grant or revocation is seen. deviceLabel is read from Build.MODEL
     * once, and orEmpty() guards against a null platform value.
     */
    @Provides
    @Singleton
    fun pushRegistrar(
        distributors: PushDistributors,
        lookup: PushGatewayLookup,
        repository: MatrixRepository,
        preferences: PushPreferences,
        permission: NotificationPermission,
    ): PushRegistrar = PushRegistrar(
        distributors = distributors,
        gatewayLookup = lookup,
        repository = repository,
        preferences = preferences,
        notificationsPermitted = { permission.granted() },
        deviceLabel = Build.MODEL.orEmpty(),
    )

    /**
     * Exactly one RustMatrixRepository exists. It is returned under MatrixRepository here and
     * under every narrower repository interface below. Besides the paths, session store, resolver,
     * pack preferences, shared client and scope, it receives the application context and
     * PikoOidc.metadata.
     */
    @Provides
    @Singleton
    fun matrixRepository(
        paths: MatrixStorePaths,
        sessionStore: SessionStore,
        resolver: HomeserverResolver,
        packPreferences: PackPreferences,
        httpClient: OkHttpClient,
        scope: CoroutineScope,
        @ApplicationContext context: Context,
    ): MatrixRepository {
        return RustMatrixRepository(
            appContext = context,
            storePaths = paths,
            sessionStore = sessionStore,
            resolver = resolver,
            packPreferences = packPreferences,
            oidcMetadata = PikoOidc.metadata,
            scope = scope,
            httpClient = httpClient,
        )
    }

    /**
     * These bindings all return the same repository object, so session, rooms, timeline, media,
     * security, profile, push, stickers, live location and presence share one instance and its
     * state.
     */
    @Provides
    @Singleton
    fun sessionRepository(repository: MatrixRepository): SessionRepository = repository

    @Provides
    @Singleton
    fun roomRepository(repository: MatrixRepository): RoomRepository = repository

    @Provides
    @Singleton
    fun timelineRepository(repository: MatrixRepository): TimelineRepository = repository

    @Provides
    @Singleton
    fun mediaRepository(repository: MatrixRepository): MediaRepository = repository

    @Provides
    @Singleton
    fun securityRepository(repository: MatrixRepository): SecurityRepository = repository

    @Provides
    @Singleton
    fun profileRepository(repository: MatrixRepository): ProfileRepository = repository

    @Provides
    @Singleton
    fun pushRepository(repository: MatrixRepository): PushRepository = repository

    @Provides
    @Singleton
    fun stickerPackRepository(repository: MatrixRepository): StickerPackRepository = repository

    /**
     * LiveLocationRecovery takes MatrixRepository directly rather than this binding, yet receives
     * the same instance.
     */
    @Provides
    @Singleton
    fun liveLocationRepository(repository: MatrixRepository): LiveLocationRepository = repository

    @Provides
    @Singleton
    fun presenceRepository(repository: MatrixRepository): PresenceRepository = repository

    /** Alle lokalen Ablagen, Caches und Speicher, die beim Löschen der Daten geleert werden. */
    @Provides
    @ElementsIntoSet
    fun localDataWipers(
        @ApplicationContext context: Context,
        paths: MatrixStorePaths,
        outbox: OutboxStore,
        imageLoader: dagger.Lazy<ImageLoader>,
        chatBackground: ChatBackgroundPreferences,
        timelinePreferences: TimelinePreferences,
        liveLocationRecords: LiveLocationRecords,
        pushLog: PushLog,
    ): Set<@JvmSuppressWildcards LocalDataWiper> = setOf(
        DirectoryWiper(paths.dataDirectory),
        DirectoryWiper(paths.cacheDirectory),
        DirectoryWiper(File(context.cacheDir, "image_cache")),
        DirectoryWiper(File(context.cacheDir, "coil3_disk_cache")),
        DirectoryWiper(mediaCacheDirectory(context)),
        DirectoryWiper(File(context.cacheDir, "profilbild")),
        FileWiper(securityStoreFile(context)),
        FileWiper(appearanceStoreFile(context)),
        FileWiper(imageStoreFile(context)),
        FileWiper(videoStoreFile(context)),
        FileWiper(autoSaveStoreFile(context)),
        FileWiper(stickerStoreFile(context)),
        FileWiper(packStoreFile(context)),
        FileWiper(pushStoreFile(context)),
        FileWiper(onboardingStoreFile(context)),
        FileWiper(outboxStoreFile(context)),
        LocalDataWiper { outbox.clear() },
        LocalDataWiper { imageLoader.get().memoryCache?.clear() },
        FileWiper(chatBackgroundStoreFile(context)),
        DirectoryWiper(ChatBackgroundPhotoFactory.directory(context.filesDir)),
        DirectoryWiper(File(context.cacheDir, "chat-hintergrund")),
        LocalDataWiper {
            // Clearing the in-memory chat background preferences and ChatBackdropImages sits in
            // one wiper, so both happen together. The FileWiper and DirectoryWipers next to it
            // remove the stored file and photos.
            chatBackground.clear()
            // ChatBackdropImages is called statically, outside Dagger, so its state is reset by
            // this direct call.
            ChatBackdropImages.forget()
        },
        FileWiper(timelineStoreFile(context)),
        LocalDataWiper { timelinePreferences.clear() },
        FileWiper(liveLocationStoreFile(context)),
        LocalDataWiper { liveLocationRecords.clear() },
        FileWiper(pushLogStoreFile(context)),
        LocalDataWiper { pushLog.clear() },
    )

    /**
     * The disk cache goes to mediaCacheDirectory, which localDataWipers also deletes. That wiper
     * takes the loader as dagger.Lazy, so building the wiper set does not construct the loader,
     * and the memory cache is cleared only if one exists, via memoryCache?.
     */
    @Provides
    @Singleton
    fun imageLoader(
        @ApplicationContext context: Context,
        repository: MatrixRepository,
    ): ImageLoader =
        pikoImageLoader(
            context = context,
            repository = repository,
            cacheDirectory = mediaCacheDirectory(context),
        )

    /**
     * Bildlader und Löschung teilen sich denselben Ort, damit genau das gelöscht wird, was das
     * Bildladen angelegt hat.
     */
    private fun mediaCacheDirectory(context: Context): File =
        File(context.cacheDir, "matrix-media")
}
