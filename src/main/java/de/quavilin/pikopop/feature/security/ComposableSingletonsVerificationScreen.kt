/*
 * Holds the verification screen's fixed button labels as vals of a Kotlin object, each built once
 * on first access and reused by every caller. All entries share the RowScope receiver and render
 * one Text with no style argument, so the label takes its look from the surrounding composition's
 * defaults.
 */
package de.quavilin.pikopop.feature.security

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Static button contents used by the verification screen.
internal object `ComposableSingletons$VerificationScreenKt` {
    internal val `lambda$_1907021111`: @Composable RowScope.() -> Unit = {
        Text("Zurück")
    }

    internal val `lambda$752490553`: @Composable RowScope.() -> Unit = {
        Text("Sie stimmen überein")
    }

    internal val `lambda$696078651`: @Composable RowScope.() -> Unit = {
        Text("Sie stimmen nicht überein")
    }

    internal val `lambda$318526872`: @Composable RowScope.() -> Unit = {
        Text("Annehmen")
    }

    internal val `lambda$262114970`: @Composable RowScope.() -> Unit = {
        Text("Ablehnen")
    }

    internal val `lambda$_1039776073`: @Composable RowScope.() -> Unit = {
        Text("Nochmal versuchen")
    }

    internal val `lambda$_1417327852`: @Composable RowScope.() -> Unit = {
        Text("Verifizierung starten")
    }

    internal val `lambda$_2131617340`: @Composable RowScope.() -> Unit = {
        Text("Ok")
    }

    /**
     * Same literal as an entry in the security screen's object, but the two are separate values,
     * so editing one leaves the other unchanged.
     */
    internal val `lambda$19699891`: @Composable RowScope.() -> Unit = {
        Text("Wiederherstellungsschlüssel eingeben")
    }
}
