/*
 * Turns the stored push preferences and the installed distributor apps into one published
 * PushState, and drives each step of registration. refresh decides what to show and may start
 * registering with a distributor. The distributor's callbacks then feed back through onEndpoint
 * and the other on-methods. onEndpoint looks up a gateway for the endpoint and registers a pusher
 * through the repository. The mutex covers every write to the state, but the preference and
 * repository calls in the callbacks run outside it.
 */
package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.StoredPush
import de.quavilin.pikopop.core.matrix.push.GatewayLookup
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup
import de.quavilin.pikopop.core.matrix.push.PusherRegistrations
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * These texts become the reason in PushState.Failed; REGISTRATION_REFUSED is also the fallback
 * when a failure has no message.
 */
const val DISTRIBUTOR_TEMPORARILY_UNAVAILABLE = "Der Verteiler ist gerade nicht erreichbar."
const val REGISTRATION_REFUSED = "Der Verteiler hat die Anmeldung abgelehnt."

/** Platzhalter für einen Verteiler, dessen Paket nicht bekannt ist. */
val UNKNOWN_DISTRIBUTOR = DistributorApp("", "der Verteiler")

/**
 * notificationsPermitted is called again at each Registered write, so that state holds the
 * permission as it is at that moment.
 */
class PushRegistrar(
    private val distributors: PushDistributors,
    private val gatewayLookup: PushGatewayLookup,
    private val repository: PushRepository,
    private val preferences: PushPreferences,
    private val notificationsPermitted: () -> Boolean,
    private val deviceLabel: String,
) {
    // Mutex is not reentrant: refresh takes it itself, so enable, chooseDistributor and
    // registerAgain call refresh without holding it.
    private val mutex = Mutex()
    private val states = MutableStateFlow<PushState>(PushState.Unknown)
    val state: StateFlow<PushState> = states.asStateFlow()

    // Checks run in a fixed order, and the first that matches wins: disabled gives Off, no apps
    // gives NoDistributor, then an unset choice, then a chosen app that is gone. Example: enabled,
    // two apps installed, no choice gives ChooseDistributor, and register is not called.
    suspend fun refresh() = mutex.withLock {
        val push: StoredPush = preferences.current()
        if (!push.enabled) {
            states.value = PushState.Off
            return@withLock
        }
        val installed = distributors.installed()
        if (installed.isEmpty()) {
            states.value = PushState.NoDistributor
            return@withLock
        }
        val chosen = push.distributor
        if (chosen == null) {
            // Genau eine installierte App gilt als automatisch gewählt.
            states.value = if (installed.size == 1) {
                PushState.Registering(installed.single())
            } else {
                PushState.ChooseDistributor(installed)
            }
            if (installed.size == 1) {
                preferences.setDistributor(installed.single().packageName)
                distributors.use(installed.single().packageName)
                distributors.register()
            }
            return@withLock
        }
        val app = installed.find { it.packageName == chosen }
        if (app == null) {
            states.value = PushState.DistributorGone(chosen)
            return@withLock
        }
        // Registered needs both endpoint and gateway URL. With an endpoint but no gateway URL, the
        // state is Registering and, per the check below, register is not called.
        states.value = if (push.endpoint != null && push.gatewayUrl != null) {
            PushState.Registered(app, notificationsPermitted())
        } else {
            PushState.Registering(app)
        }
        if (push.endpoint == null) {
            distributors.register()
        }
    }

    /** Schaltet Push ein und prüft den Zustand neu. */
    suspend fun enable() {
        preferences.setEnabled(true)
        refresh()
    }

    /**
     * Meldet vorher den Pusher beim Matrix-Server ab, bevor die lokale Registrierung
     * verschwindet. Ein Fehler bei der Abmeldung bricht das Ausschalten nicht ab.
     */
    suspend fun disable() {
        // The server pusher is removed while its endpoint is still stored; only afterwards are the
        // distributor and the preferences cleared.
        preferences.current().endpoint?.let { repository.removePusher(it) }
        distributors.unregister()
        distributors.forget()
        preferences.setEndpoint(null, null)
        preferences.setDistributor(null)
        preferences.setEnabled(false)
        mutex.withLock {
            states.value = PushState.Off
        }
    }

    /** Nutzer wählt (oder ändert) den Verteiler und meldet neu an. */
    suspend fun chooseDistributor(packageName: String) {
        val push = preferences.current()
        // Ein alter Servereintrag wird zuerst abgemeldet.
        push.endpoint?.let { repository.removePusher(it); preferences.setEndpoint(null, null) }
        // Reselecting the same package keeps its distributor registration and only clears the
        // server entry.
        if (push.distributor != null && push.distributor != packageName) {
            distributors.unregister()
        }
        preferences.setDistributor(packageName)
        distributors.use(packageName)
        preferences.setEnabled(true)
        // The endpoint was cleared above, so refresh finds it null and calls register for the new
        // app.
        refresh()
    }

    /**
     * Auswertung der Registrierungs-Rückmeldung des Verteilers: erkennt, ob die
     * Adresse ein Push-Gateway ist, und meldet sich am Matrix-Server an — sonst meldet die
     * Oberfläche Misserfolg statt Bereitschaft. Ist dieselbe Adresse schon mit Gateway
     * gespeichert, wird nur der Zustand gesetzt.
     */
    suspend fun onEndpoint(endpointUrl: String) {
        val push = preferences.current()
        val app = currentApp(push.distributor)
        // A repeated report of the same endpoint with a known gateway only republishes Registered,
        // with no server or lookup calls.
        if (push.endpoint == endpointUrl && push.gatewayUrl != null) {
            mutex.withLock {
                states.value = PushState.Registered(app, notificationsPermitted())
            }
            return
        }
        // Ein anderer Endpunkt ersetzt den alten; der alte Servereintrag wird abgemeldet.
        push.endpoint?.let {
            if (it != endpointUrl) {
                repository.removePusher(it)
                preferences.setEndpoint(null, null)
            }
        }
        when (val lookup = gatewayLookup.lookup(endpointUrl)) {
            is GatewayLookup.Available -> {
                val pusher = PusherRegistrations.of(endpointUrl, lookup.notifyUrl, deviceLabel)
                // A null pusher leaves the stored endpoint as it was and shows
                // REGISTRATION_REFUSED.
                if (pusher == null) {
                    mutex.withLock {
                        states.value = PushState.Failed(app, REGISTRATION_REFUSED)
                    }
                    return
                }
                // Endpoint and notify URL are stored only on success, so a later refresh sees both
                // and shows Registered.
                repository.registerPusher(pusher)
                    .onSuccess {
                        preferences.setEndpoint(endpointUrl, lookup.notifyUrl)
                        mutex.withLock {
                            states.value = PushState.Registered(app, notificationsPermitted())
                        }
                    }
                    .onFailure {
                        mutex.withLock {
                            states.value = PushState.Failed(
                                app,
                                it.message ?: REGISTRATION_REFUSED,
                            )
                        }
                    }
            }
            is GatewayLookup.NotAGateway -> {
                // The endpoint is cleared, so the next refresh finds it null and asks the
                // distributor to register again.
                preferences.setEndpoint(null, null)
                mutex.withLock {
                    states.value = PushState.NoGateway(app, lookup.host)
                }
            }
            is GatewayLookup.Unknown -> {
                preferences.setEndpoint(null, null)
                mutex.withLock {
                    states.value = PushState.Failed(app, lookup.reason)
                }
            }
        }
    }

    /** Löscht den gespeicherten Endpunkt und meldet neu an. */
    suspend fun registerAgain() {
        // With an enabled, installed, chosen distributor, refresh then sees no endpoint and calls
        // register.
        preferences.current().endpoint?.let { repository.removePusher(it) }
        preferences.setEndpoint(null, null)
        refresh()
    }

    /** Vom Verteiler zurückgewiesene Anmeldung. */
    suspend fun onRegistrationFailed(reason: String) {
        // Preferences stay untouched; the reason is appended in brackets, e.g. "x" gives
        // REGISTRATION_REFUSED followed by " (x)".
        val push = preferences.current()
        mutex.withLock {
            states.value = PushState.Failed(
                currentApp(push.distributor),
                "$REGISTRATION_REFUSED ($reason)",
            )
        }
    }

    /** Der Verteiler hat die Registrierung aufgehoben — der Server-Eintrag muss weichen. */
    suspend fun onUnregistered() {
        // Unlike disable, the distributor choice and the enabled flag stay set. A later refresh
        // therefore finds no endpoint and registers again.
        preferences.current().endpoint?.let { repository.removePusher(it) }
        preferences.setEndpoint(null, null)
        mutex.withLock {
            states.value = PushState.Off
        }
    }

    /** Kurzer Ausfall der Verteiler-Schnittstelle. */
    suspend fun onTemporarilyUnavailable() {
        // Only the state changes; the stored endpoint and choice are kept.
        val push = preferences.current()
        mutex.withLock {
            states.value = PushState.Failed(
                currentApp(push.distributor),
                DISTRIBUTOR_TEMPORARILY_UNAVAILABLE,
            )
        }
    }

    /** Sitzung beendet: meldet ab und schaltet Push aus wie [disable]. */
    suspend fun onSessionEnded() {
        // Same steps and order as disable.
        preferences.current().endpoint?.let { repository.removePusher(it) }
        distributors.unregister()
        distributors.forget()
        preferences.setEndpoint(null, null)
        preferences.setDistributor(null)
        preferences.setEnabled(false)
        mutex.withLock {
            states.value = PushState.Off
        }
    }

    private fun currentApp(packageName: String?): DistributorApp {
        if (packageName == null) return UNKNOWN_DISTRIBUTOR
        return distributors.installed().find { it.packageName == packageName }
            ?: DistributorApp(packageName, packageName)
    }
}
