/*
 * Hilt application that, on process start, warms the notification center on a background
 * dispatcher and starts each injected relay, coordinator and recovery component on one shared
 * coroutine scope. When the repository also implements the presence or sync owner interfaces, it
 * ties those to the process lifecycle through observers. It also acts as Coil's singleton
 * image-loader factory and hands back the injected loader.
 */
package de.quavilin.pikopop

import android.app.Application
import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner

import coil3.ImageLoader
import coil3.SingletonImageLoader

import dagger.hilt.android.HiltAndroidApp

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.presence.PresenceLifecycleBridge
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncLifecycleBridge
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import de.quavilin.pikopop.livelocation.LiveLocationRecovery
import de.quavilin.pikopop.push.CatchUpCoordinator
import de.quavilin.pikopop.push.NotificationCenter
import de.quavilin.pikopop.push.NotificationRelay
import de.quavilin.pikopop.push.ReadRoomRelay
import de.quavilin.pikopop.push.RoomChannelRelay
import de.quavilin.pikopop.shortcut.ConversationShortcutRelay

import javax.inject.Inject
import javax.inject.Provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp
class PikoPopApplication : Hilt_PikoPopApplication(), SingletonImageLoader.Factory {
    /**
     * Wrapped in a Provider, so the loader is only resolved when newImageLoader calls get().
     */
    @Inject lateinit var imageLoader: Provider<ImageLoader>
    @Inject lateinit var center: NotificationCenter
    @Inject lateinit var relay: NotificationRelay
    @Inject lateinit var readRooms: ReadRoomRelay
    @Inject lateinit var catchUp: CatchUpCoordinator
    @Inject lateinit var liveLocationRecovery: LiveLocationRecovery
    @Inject lateinit var roomChannels: RoomChannelRelay
    @Inject lateinit var shortcuts: ConversationShortcutRelay
    @Inject lateinit var repository: MatrixRepository
    /**
     * One scope shared by the warm-up launch and every start call below.
     */
    @Inject lateinit var scope: CoroutineScope

    override fun onCreate() {
        // In a Hilt application this call performs member injection, so the lateinit fields above
        // are unset until it has run.
        super.onCreate()
        // Warm up the notification center off the main thread.
        scope.launch(Dispatchers.Default) { center.warmUp() }

        // Every component gets the same scope, so all of them share its lifetime.
        relay.start(scope)
        readRooms.start(scope)
        catchUp.start(scope)
        shortcuts.start(scope)
        roomChannels.start(scope)
        liveLocationRecovery.start(scope)

        // Presence and sync follow the process lifecycle when the repository supports them.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        (repository as? PresenceOwner)?.let { lifecycle.addObserver(PresenceLifecycleBridge(it.presence)) }
        (repository as? SyncManagerOwner)
            ?.let { lifecycle.addObserver(SyncLifecycleBridge(it.syncManager)) }
    }

    // Coil asks for the singleton loader on its first request.
    override fun newImageLoader(context: Context): ImageLoader = imageLoader.get()
}
