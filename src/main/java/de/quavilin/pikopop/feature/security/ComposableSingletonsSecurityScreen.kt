/*
 * Keeps the security screen's fixed composable contents as vals of a Kotlin object, created once
 * on first access and shared by every use. Entries with a RowScope receiver fit row-based content
 * slots such as Material3 button content, while the plain () -> Unit entries fit slots without
 * that receiver.
 */
package de.quavilin.pikopop.feature.security

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Static button, title and placeholder contents used by the security screen.
internal object `ComposableSingletons$SecurityScreenKt` {
    internal val `lambda$_1708585975`: @Composable RowScope.() -> Unit = {
        Text("Zurück")
    }

    internal val `lambda$_1748032384`: @Composable RowScope.() -> Unit = {
        Text("Diese Sitzung verifizieren")
    }

    internal val `lambda$_1519657289`: @Composable RowScope.() -> Unit = {
        Text("Wiederherstellungsschlüssel eingeben")
    }

    internal val `lambda$1767083157`: @Composable RowScope.() -> Unit = {
        Text("Erneut versuchen")
    }

    // Intentionally empty content
    internal val `lambda$2045839436`: @Composable () -> Unit = {
    }

    // Intentionally empty content
    internal val `lambda$_1670361715`: @Composable () -> Unit = {
    }

    /**
     * Styled with the theme's titleLarge, so its size and font follow MaterialTheme rather than a
     * fixed value.
     */
    internal val `lambda$449585533`: @Composable () -> Unit = {
        Text("Sitzung abmelden?", style = MaterialTheme.typography.titleLarge)
    }

    internal val `lambda$1049669732`: @Composable RowScope.() -> Unit = {
        Text("Abmelden")
    }

    internal val `lambda$181742370`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }

    internal val `lambda$391321968`: @Composable RowScope.() -> Unit = {
        Text("Ok")
    }

    /**
     * Uses the same titleLarge style as the sign-out heading, so the two headings match in size.
     */
    internal val `lambda$_1983340233`: @Composable () -> Unit = {
        Text("Das hat nicht funktioniert", style = MaterialTheme.typography.titleLarge)
    }
}
