/*
 * Draws the security screen as one scrolling column built entirely from a SecurityUiState, and
 * passes every tap and switch change to SecurityCallbacks without holding any state of its own.
 * From top to bottom the column shows a header with a back button, the state card for this session
 * with optional action buttons and warnings, the device list, the recovery rows and two privacy
 * switches. The two dialogs, for a pending sign-out and for an action error, are composed after
 * the column. The private helpers StateCard, Shelf, SecurityRow and Tag build the repeated pieces,
 * and DeviceRow maps each OwnDevice onto a SecurityRow.
 */
package de.quavilin.pikopop.feature.security

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.LocalPikoStateColors
import de.quavilin.pikopop.core.designsystem.component.PikoListItem
import de.quavilin.pikopop.core.designsystem.component.SecureWindow
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.DeviceTrustState
import de.quavilin.pikopop.core.matrix.model.OwnDevice

/** Testmarke des Security-Bildschirms. */
const val SECURITY_SCREEN_TAG = "security-screen"

/** Testmarke der Zustandskarte dieser Sitzung. */
const val SECURITY_STATE_CARD_TAG = "security-state-card"

/**
 * Sicherheit: der Zustand, die Geräte, die Wiederherstellung, die Datenschutz-Einstellungen.
 */
@Composable
fun SecurityScreen(
    state: SecurityUiState,
    callbacks: SecurityCallbacks,
    modifier: Modifier = Modifier,
) {
    SecureWindow()

    // The modifier order matters here: safeDrawingPadding comes before verticalScroll, so the
    // insets stay fixed while the content scrolls. The horizontal padding comes after the scroll,
    // so it applies inside the scrolled content.
    Column(
        modifier = modifier.fillMaxSize().safeDrawingPadding()
            .semantics { testTag = SECURITY_SCREEN_TAG }
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = callbacks.onBack) { Text("←") }
            Spacer(Modifier.size(6.dp))
            Text(
                "Sicherheit",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

        // Zustand dieser Sitzung.
        StateCard(
            headline = state.sessionHeadline,
            hint = state.sessionHint,
            decoration = if (state.trustMarksAreReliable) "🛡️" else "❓",
            container = MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.semantics { testTag = SECURITY_STATE_CARD_TAG },
        )

        // The two offer flags are checked separately, so neither button, one of them, or both can
        // appear under the state card.
        if (state.offer.compareEmojis) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = callbacks.onVerifyThisSession) {
                Text("Diese Sitzung verifizieren")
            }
        }
        if (state.offer.enterRecoveryKey) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = callbacks.onEnterRecoveryKey) {
                Text("Wiederherstellungsschlüssel eingeben")
            }
        }
        // The warning card appears only when a task is present. A missing hint becomes "", and
        // StateCard drops a blank hint instead of drawing an empty line.
        state.openVerificationTask?.let { task ->
            Spacer(Modifier.height(8.dp))
            StateCard(
                headline = task,
                hint = state.openVerificationHint ?: "",
                decoration = "⚠️",
                container = LocalPikoStateColors.current.warningContainer,
            )
        }
        // The trust warning is drawn as small warning-colored text, and only when it is non-null.
        state.trustWarning?.let { warning ->
            Spacer(Modifier.height(8.dp))
            Text(
                warning,
                style = MaterialTheme.typography.bodySmall,
                color = LocalPikoStateColors.current.warning,
            )
        }

        Shelf("Deine Geräte")
        // Copying the property into a local val lets the compiler smart-cast it to non-null String
        // in the first branch.
        val devicesError = state.devicesError
        // Branch order sets the priority: an error always wins, the loading text shows only when
        // there is no error, and devices are listed only once loaded. An empty device list leaves
        // nothing under the heading.
        when {
            devicesError != null -> {
                Text(
                    devicesError,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error,
                )
                TextButton(onClick = callbacks.onRetryDevices) { Text("Erneut abfragen") }
            }

            !state.devicesLoaded -> Text(
                "Wird geladen …",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            else -> state.devices.forEach { device -> DeviceRow(device, state, callbacks) }
        }

        Shelf("Wiederherstellung")
        // The backup label serves as both the hint and the tag text. The tag turns to success
        // colors only when backupIsOn() returns true.
        SecurityRow(
            badge = "🔑",
            label = "Schlüssel-Backup",
            hint = state.backupLabel,
            tag = { Tag(state.backupLabel, on = state.backupIsOn()) },
            onClick = callbacks.onSetUpKeyBackup,
        )
        // Both the tag text and its color depend on whether recoveryKeyCheckedAtMillis is null.
        // Null gives "Prüfen" in warning colors, and any timestamp gives "Geprüft" in success
        // colors. A tap calls the same onEnterRecoveryKey as the offer button above.
        SecurityRow(
            badge = "🧾",
            label = "Wiederherstellungsschlüssel",
            hint = state.recoveryRowHint,
            tag = { Tag(if (state.recoveryKeyCheckedAtMillis == null) "Prüfen" else "Geprüft", on = state.recoveryKeyCheckedAtMillis != null) },
            onClick = callbacks.onEnterRecoveryKey,
        )
        // The empty tag lambda leaves the trailing slot blank. Because onClick is non-null, the
        // row still passes a click handler.
        SecurityRow(
            badge = "♻️",
            label = "Neuer Wiederherstellungsschlüssel",
            hint = "Der bisherige funktioniert danach nicht mehr",
            tag = { },
            onClick = callbacks.onResetRecoveryKey,
        )
        SecurityRow(
            badge = "🚫",
            label = "Wiederherstellung abschalten",
            hint = "Auf einem neuen Gerät ist der Verlauf dann nicht lesbar",
            tag = { },
            onClick = callbacks.onDisableRecovery,
        )

        Shelf("Einstellung")
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives the text column all width the switch does not need, so the switch
            // stays at the end even when the text wraps.
            Column(Modifier.weight(1f)) {
                Text(
                    "Vor unverifizierten Sitzungen warnen",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    "Fragt nach, bevor du in einen Raum mit unverifizierten Sitzungen schreibst",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The switch is controlled: checked always comes from the state, and the new value
            // goes to the callback. It therefore only shows a change once the state passed in
            // reflects it.
            Switch(
                checked = state.warnAboutUnverifiedSessions,
                onCheckedChange = callbacks.onWarnAboutUnverifiedSessionsChanged,
            )
        }
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Lesebestätigungen senden",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    "Aus: dein Lesestand bleibt privat, der Raum erfährt nichts davon",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(
                checked = state.sendPublicReadReceipts,
                onCheckedChange = callbacks.onSendPublicReadReceiptsChanged,
            )
        }

        Spacer(Modifier.height(24.dp))
    }

    // The dialog appears whenever pendingSignOut is non-null, but the value itself is not read.
    // Dismissing and pressing "Abbrechen" both call onSignOutDismissed, and a missing message
    // shows as empty text.
    state.pendingSignOut?.let { _ ->
        AlertDialog(
            onDismissRequest = callbacks.onSignOutDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onSignOutConfirmed) { Text("Abmelden") }
            },
            dismissButton = {
                TextButton(onClick = callbacks.onSignOutDismissed) { Text("Abbrechen") }
            },
            title = { Text("Gerät abmelden?") },
            text = { Text(state.signOutMessage ?: "", style = MaterialTheme.typography.bodyMedium) },
        )
    }

    // Tapping outside and pressing OK both call onErrorAcknowledged. Since each dialog checks its
    // own field, both are composed when both fields are set.
    state.actionError?.let { error ->
        AlertDialog(
            onDismissRequest = callbacks.onErrorAcknowledged,
            confirmButton = {
                TextButton(onClick = callbacks.onErrorAcknowledged) { Text("OK") }
            },
            title = { Text("Das hat nicht geklappt") },
            text = { Text(error, style = MaterialTheme.typography.bodyMedium) },
        )
    }
}

/**
 * Returns true only when security.backupIsOn equals true; every other value counts as off.
 */
private fun SecurityUiState.backupIsOn(): Boolean = security.backupIsOn == true

@Composable
private fun StateCard(
    headline: String,
    hint: String,
    decoration: String,
    container: Color,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first. Clipping before background makes the color fill the
    // rounded shape, and padding after background keeps the inner space colored.
    Row(
        modifier.fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(container)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(decoration, style = MaterialTheme.typography.headlineSmall)
        Column {
            Text(
                headline,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank hint, such as the "" fallback used above, is skipped entirely.
            if (hint.isNotBlank()) {
                Text(
                    hint,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun Shelf(title: String) {
    // Each shelf adds 16dp above and 4dp below its title. The title is uppercased, so "Deine
    // Geräte" shows as "DEINE GERÄTE".
    Spacer(Modifier.height(16.dp))
    Text(
        title.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(4.dp))
}

/** Ein eigenes Gerät; andere Geräte lassen sich per Tippen abmelden. */
@Composable
private fun DeviceRow(
    device: OwnDevice,
    state: SecurityUiState,
    callbacks: SecurityCallbacks,
) {
    // This device gets the phone badge, the "· dieses Gerät" suffix and a null onClick. Every
    // other device calls onSignOutRequested with itself. The tag text comes from state.tagOf, and
    // the tag uses success colors only for DeviceTrustState.Verified; any other trust state gets
    // warning colors.
    SecurityRow(
        badge = if (device.isThisDevice) "📱" else "💻",
        label = if (device.isThisDevice) "${device.label} · dieses Gerät" else device.label,
        hint = device.deviceId,
        tag = {
            Tag(
                label = state.tagOf(device),
                on = device.trust == DeviceTrustState.Verified,
            )
        },
        onClick = if (device.isThisDevice) null else { -> callbacks.onSignOutRequested(device) },
    )
}

@Composable
private fun SecurityRow(
    badge: String,
    label: String,
    hint: String,
    tag: @Composable () -> Unit,
    onClick: (() -> Unit)?,
) {
    // The label and the hint are both placed in the headline slot, with the hint in the monospace
    // style, which suits raw values such as device IDs.
    PikoListItem(
        onClick = onClick,
        leading = { Text(badge, style = MaterialTheme.typography.titleMedium) },
        trailing = tag,
        headline = {
            Text(label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
            Text(
                hint,
                style = pikoMonoTextStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
    )
}

/** Kleine Zustandsmarke: Erfolgsfarben wenn positiv, sonst Warnfarben. */
@Composable
private fun Tag(label: String, on: Boolean) {
    val colors = LocalPikoStateColors.current
    // A 999dp corner radius is far larger than the tag's height, so the corners form a pill. The
    // on flag picks the success or warning pair for both the background and the text.
    Box(
        modifier = Modifier.clip(RoundedCornerShape(999.dp))
            .background(if (on) colors.successContainer else colors.warningContainer)
            .padding(horizontal = 9.dp, vertical = 3.dp),
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = if (on) colors.success else colors.warning,
        )
    }
}
