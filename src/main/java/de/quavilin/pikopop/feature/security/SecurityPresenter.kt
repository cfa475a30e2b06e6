package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.AccountAction
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder der „Sicherheit“-Ansicht: Sitzungsliste, Sicherheitsstatus
 * und die zugehörigen Einstellungen.
 */
public class SecurityPresenter(
    private val sessionRepository: SessionRepository,
    private val securityRepository: SecurityRepository,
    private val preferences: SecurityPreferences,
    private val scope: CoroutineScope,
    zone: ZoneId = ZoneId.systemDefault(),
) {
    /**
     * The time zone is fixed when the presenter is created and never changes afterwards.
     */
    private val states = MutableStateFlow(SecurityUiState(zone = zone))

    /** Der aktuelle Anzeigezustand. */
    public val state: StateFlow<SecurityUiState> = states.asStateFlow()

    /**
     * Each collector writes only its own field; update reapplies the lambda if another collector
     * changed state meanwhile, so no field is lost.
     */
    init {
        scope.launch {
            securityRepository.observeSecurityState().collect { security ->
                states.update { it.copy(security = security) }
            }
        }
        scope.launch {
            preferences.recoveryKeyCheckedAtMillis().collect { checkedAt ->
                states.update { it.copy(recoveryKeyCheckedAtMillis = checkedAt) }
            }
        }
        scope.launch {
            preferences.warnAboutUnverifiedSessions().collect { enabled ->
                states.update { it.copy(warnAboutUnverifiedSessions = enabled) }
            }
        }
        scope.launch {
            preferences.sendPublicReadReceipts().collect { enabled ->
                states.update { it.copy(sendPublicReadReceipts = enabled) }
            }
        }
        // Starts the first device load alongside the collectors; it does not wait for their first
        // values.
        loadDevices()
    }

    /** Lädt die Geräte-/Sitzungsliste neu. */
    public fun onRetryDevices() {
        loadDevices()
    }

    private fun loadDevices() {
        scope.launch {
            securityRepository.loadOwnDevices()
                .onSuccess { devices ->
                    states.update { it.copy(devices = devices, devicesLoaded = true, devicesError = null) }
                }
                .onFailure { error ->
                    states.update {
                        // On failure the last loaded device list stays in state, only
                        // devicesLoaded drops to false; a null exception message falls back to the
                        // fixed text.
                        it.copy(
                            devicesLoaded = false,
                            devicesError = error.message ?: "Die Sitzungen konnten nicht geladen werden",
                        )
                    }
                }
        }
    }

    /** Merkt einen Abmeldewunsch vor — noch ohne Bestätigung. Das eigene Gerät wird ignoriert. */
    public fun onSignOutRequested(device: OwnDevice) {
        // The current device is never marked pending, so it can never reach the sign-out
        // confirmation.
        if (device.isThisDevice) return
        states.update { it.copy(pendingSignOut = device) }
    }

    /** Bricht den Abmeldewunsch ab, ohne einen Effekt auszulösen. */
    public fun onSignOutDismissed() {
        states.update { it.copy(pendingSignOut = null) }
    }

    /**
     * Bestätigte Abmeldung — die Abmeldung selbst erfolgt auf der Kontoverwaltungsseite;
     * hier wird nur deren URL für das vorgemerkte Gerät ermittelt.
     */
    public fun onSignOutConfirmed() {
        // Read the device before clearing it, so a second confirm finds nothing pending and
        // returns without requesting another URL.
        val device = states.value.pendingSignOut ?: return
        states.update { it.copy(pendingSignOut = null) }
        scope.launch {
            sessionRepository
                .accountManagementUrl(AccountAction.SignOutDevice(device.deviceId))
                .onSuccess { url ->
                    states.update { it.copy(accountPageUrl = url) }
                }
                .onFailure { error ->
                    states.update {
                        // SIGN_OUT_FAILED is shown only when the exception carries no message.
                        it.copy(actionError = error.message ?: SIGN_OUT_FAILED)
                    }
                }
        }
    }

    /**
     * Die Kontoverwaltungsseite wurde geöffnet; die URL wird verworfen,
     * damit sie nicht erneut geöffnet wird.
     */
    public fun onAccountPageOpened() {
        states.update { it.copy(accountPageUrl = null) }
    }

    /** Lädt nach Rückkehr von der Kontoverwaltungsseite die Sitzungsliste neu. */
    public fun onReturnedFromAccountPage() {
        loadDevices()
    }

    /** Merkt sich, ob bei ungeprüften Sitzungen gewarnt werden soll. */
    public fun onWarnAboutUnverifiedSessionsChanged(enabled: Boolean) {
        // State is not set here; the new value reaches the UI through the collector started in
        // init.
        scope.launch { preferences.setWarnAboutUnverifiedSessions(enabled) }
    }

    /** Merkt sich, ob Lesebestätigungen öffentlich gesendet werden sollen. */
    public fun onSendPublicReadReceiptsChanged(enabled: Boolean) {
        scope.launch { preferences.setSendPublicReadReceipts(enabled) }
    }

    /** Quittiert ein angezeigtes Fehlerbanner. */
    public fun onErrorAcknowledged() {
        states.update { it.copy(actionError = null) }
    }

    public companion object {
        public const val SIGN_OUT_FAILED: String = "Die Sitzung konnte nicht abgemeldet werden"
    }
}
