package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.model.MediaRef
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Position is refreshed about 16 times per second (1000 / 60).
 */
private const val TICK_MILLIS = 60L

const val VOICE_LOAD_FAILED = "Die Sprachnachricht konnte nicht geladen werden"

/**
 * Geteilter Wiedergabe-Zustand fuer Sprachnachrichten; ein Abspielgeraet pro Anwendung.
 */
@Singleton
class VoicePlayback internal constructor(
    private val repository: MediaRepository,
    internal val player: VoiceAudio,
    scopeFactory: () -> CoroutineScope,
) {
    /**
     * The default scope uses a SupervisorJob, so one failed load or ticker coroutine does not
     * cancel the others.
     */
    @Inject
    constructor(repository: MediaRepository) : this(
        repository,
        VoicePlayer(),
        { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) },
    )

    internal val states = MutableStateFlow(VoicePlaybackState())
    private var ticker: Job? = null

    // Erst bei der ersten Verwendung erzeugt.
    private val scope: CoroutineScope by lazy(scopeFactory)

    fun state(): StateFlow<VoicePlaybackState> = states.asStateFlow()

    /** Schaltet die Wiedergabe von Bubble [key] um; ohne [media] gilt sie als fehlgeschlagen. */
    fun toggle(key: String, media: MediaRef?) {
        if (media == null) {
            states.value = states.value.failedAt(key)
            return
        }
        drive(key, load = { repository.loadMedia(media) })
    }

    /**
     * Schaltet die Wiedergabe der lokalen Datei [file] unter [key] um. Die Datei wird im
     * Hintergrund gelesen.
     */
    fun toggleFile(key: String, file: File) {
        drive(key) {
            withContext(Dispatchers.IO) { runCatching { file.readBytes() } }
        }
    }

    /**
     * Bedient den Abspielen-Button von [key] je nach Zustand: ein fehlgeschlagenes Bubble wird
     * neu gestartet, das spielende pausiert, ein angehaltenes setzt fort, ein ruhendes oder
     * fremdes startet neu.
     */
    private fun drive(key: String, load: suspend () -> Result<ByteArray>) {
        val current = states.value
        when {
            // A failed bubble always restarts from the beginning, even when it is also the current
            // key.
            current.failedKey == key -> start(key, fraction = 0f, load)
            current.key == key && current.playing -> pause()
            // A second tap while the same key is still loading is ignored, so the pending load
            // continues.
            current.loadingFor(key) -> Unit
            current.key == key && !current.loading -> resume(key)
            else -> start(key, fraction = 0f, load)
        }
    }

    /**
     * Springt in [key] an [fraction]. Eine noch nicht gehaltene Nachricht wird geladen und ab
     * dort abgespielt; waehrend sie laedt, passiert nichts.
     */
    fun seek(key: String, media: MediaRef?, fraction: Float) {
        if (media == null) {
            states.value = states.value.failedAt(key)
            return
        }
        val current = states.value
        when {
            // Seeking during a load is ignored, so the pending start keeps its own fraction.
            current.loadingFor(key) -> Unit
            current.heldFor(key) -> seekWithin(fraction)
            else -> start(key, fraction) { repository.loadMedia(media) }
        }
    }

    private fun seekWithin(fraction: Float) {
        // Without a known duration the seek is dropped, and position and state stay unchanged.
        val millis = VoicePlaybackProgress.millisAt(fraction, player.durationMillis) ?: return
        player.seekTo(millis)
        states.value = states.value.copy(positionMillis = millis)
    }

    /** Stoppt die Wiedergabe und setzt den Zustand zurueck. */
    fun stop() {
        ticker?.cancel()
        ticker = null
        player.stop()
        states.value = states.value.idle()
    }

    /** Wechselt die Wiedergabegeschwindigkeit. */
    fun speed(speed: VoiceSpeed) {
        player.speed(speed.factor)
        states.value = states.value.copy(speed = speed)
    }

    private fun pause() {
        player.pause()
        ticker?.cancel()
        ticker = null
        states.value = states.value.copy(playing = false)
    }

    private fun resume(key: String) {
        if (!player.resume()) {
            // Laesst sich die Wiedergabe nicht fortsetzen, gilt die Nachricht als fehlgeschlagen.
            states.value = states.value.failedAt(key)
            return
        }
        states.value = states.value.copy(key = key, playing = true, failedKey = null)
        startTicking()
    }

    private fun start(key: String, fraction: Float, load: suspend () -> Result<ByteArray>) {
        ticker?.cancel()
        ticker = null
        player.stop()
        // Setting the key before launching lets a newer start for another key change it, which the
        // loaded coroutine checks.
        states.value = states.value.loadingAt(key)

        scope.launch {
            val loaded = load()
            // Ein waehrend des Ladens uebersprungenes Bubble darf den Zustand nicht mehr anfassen.
            if (states.value.key != key) return@launch
            val started =
                loaded.mapCatching { bytes ->
                    player.play(bytes, fraction) { onCompleted(key) }.getOrThrow()
                }
            states.value =
                if (started.isSuccess) states.value.playingAt(key) else states.value.failedAt(key)
            // The ticker only runs after a successful start, so a failed bubble never gets
            // position updates.
            if (started.isSuccess) startTicking()
        }
    }

    private fun onCompleted(key: String) {
        // A completion from a message that has since been replaced must not reset the current one.
        if (states.value.key != key) return
        ticker?.cancel()
        ticker = null
        player.stop()
        states.value = states.value.idle()
    }

    private fun startTicking() {
        // Cancelling first keeps a single loop writing the position.
        ticker?.cancel()
        ticker =
            scope.launch {
                // The loop also ends by itself once the player stops playing.
                while (isActive && player.isPlaying) {
                    states.value = states.value.copy(positionMillis = player.positionMillis)
                    delay(TICK_MILLIS)
                }
            }
    }
}
