/*
 * Holds German dialog and button texts for the timeline as composable lambdas stored in top-level
 * values. Each value is built once, when the file's values are initialized, so passing it as a
 * slot hands the same instance to every composition instead of a fresh lambda. Values typed with a
 * RowScope receiver fit slot parameters of type RowScope.() -> Unit, such as Material3 button
 * content, while the plain ones fit title and body slots.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Without a style argument, Text falls back to LocalTextStyle, so the surrounding button or dialog
 * decides how this text looks.
 */
internal val closeButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Schließen")
}

internal val unverifiedSessionsTitle: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Nicht verifizierte Sitzungen")
}

internal val sendAnywayButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Trotzdem senden")
}

/**
 * The text is the same as in the other cancel values, but this is a separate instance, so changing
 * one leaves the others as they are.
 */
internal val unverifiedSessionsCancelButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Abbrechen")
}

internal val endPollTitle: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Umfrage beenden?")
}

internal val endPollText: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Danach kann niemand mehr abstimmen, und alle sehen das Ergebnis.")
}

internal val endPollConfirmButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Beenden")
}

internal val endPollCancelButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Abbrechen")
}

internal val deleteMessageTitle: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Nachricht löschen?")
}

internal val deleteMessageText: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Die Nachricht wird für alle im Raum entfernt.")
}

internal val deleteMessageConfirmButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Löschen")
}

internal val deleteMessageCancelButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Abbrechen")
}

internal val doneTitle: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Erledigt")
}

internal val doneOkButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Ok")
}

internal val errorTitle: @Composable () -> Unit = 
@Composable
fun() {
    Text(text = "Das ging nicht")
}

internal val errorOkButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Ok")
}

internal val notificationsTitle: @Composable () -> Unit = 
@Composable
fun() {
    // Unlike the other values, this one sets titleLarge from MaterialTheme, which is read during
    // composition and so follows the enclosing theme.
    Text(text = "Benachrichtigungen", style = MaterialTheme.typography.titleLarge)
}

internal val resetToDefaultButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Zurueck zum Standard")
}

internal val ringtoneButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Klingelton")
}

internal val finishedButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Fertig")
}

internal val retryButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Erneut versuchen")
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Abbrechen")
}

internal val retryActionButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    // The text comes from MessageAction.RETRY.label on each composition instead of being written
    // here, so it matches that label wherever else it is shown.
    Text(text = MessageAction.RETRY.label)
}

internal val retryActionCancelButtonText: @Composable RowScope.() -> Unit = 
@Composable
fun RowScope.() {
    Text(text = "Abbrechen")
}
