/*
 * Holds the recovery screen's fixed composable contents as vals of a Kotlin object, so each lambda
 * is built once when the object is first accessed and every use shares that instance. None takes
 * input or reads state; each renders one Text with a hard-coded German literal.
 */
package de.quavilin.pikopop.feature.security

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Static button and title contents used by the recovery screen.
internal object `ComposableSingletons$RecoveryScreenKt` {
    internal val `lambda$298744137`: @Composable RowScope.() -> Unit = {
        Text("Zurück")
    }

    /**
     * The only entry here without a RowScope receiver, so it fits a plain () -> Unit slot rather
     * than row-based content.
     */
    internal val `lambda$1448704550`: @Composable () -> Unit = {
        Text("Wiederherstellungsschlüssel")
    }

    internal val `lambda$_213883652`: @Composable RowScope.() -> Unit = {
        Text("Schlüssel wiederherstellen")
    }

    internal val `lambda$_414954626`: @Composable RowScope.() -> Unit = {
        Text("Neue Wiederherstellung einrichten")
    }

    internal val `lambda$_18432444`: @Composable RowScope.() -> Unit = {
        Text("Ok")
    }

    internal val `lambda$_1756138734`: @Composable RowScope.() -> Unit = {
        Text("Weiter")
    }

    internal val `lambda$_1757973100`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$_582071697`: @Composable RowScope.() -> Unit = {
        Text("Kopieren")
    }

    internal val `lambda$_638278223`: @Composable RowScope.() -> Unit = {
        Text("Ich habe ihn gespeichert")
    }
}
