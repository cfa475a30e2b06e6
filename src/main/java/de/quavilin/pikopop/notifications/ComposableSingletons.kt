/*
 * Holds fixed Compose content lambdas, each showing one German text label or nothing, as values
 * that can be passed as slot content to other composables.
 */
package de.quavilin.pikopop.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each property is created once when the object is initialised, so every reader gets the same
 * lambda instance.
 */
internal object ComposableSingletons {
    /**
     * The RowScope receiver makes these labels fit content slots that lay their children out in a
     * row, such as Material3 button content.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Push einschalten")
    }
    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Push ausschalten")
    }
    val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("Verteiler")
    }
    val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text("Benachrichtigungen erlauben")
    }
    val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text("Benachrichtigungen prüfen")
    }
    val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text("Erneut versuchen")
    }
    /**
     * Has no receiver and uses the titleLarge text style, unlike the row-scoped labels.
     */
    val `lambda-7`: @Composable () -> Unit = {
        Text("Verteiler auswählen", style = MaterialTheme.typography.titleLarge)
    }
    val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text("Abbrechen")
    }
    val `lambda-9`: @Composable () -> Unit = {
        Text("Das ging nicht", style = MaterialTheme.typography.titleLarge)
    }
    val `lambda-10`: @Composable RowScope.() -> Unit = {
        Text("Ok")
    }
    /**
     * Empty content: calling it emits no UI.
     */
    val `lambda-11`: @Composable () -> Unit = {}
    val `lambda-12`: @Composable () -> Unit = {}
    val `lambda-13`: @Composable RowScope.() -> Unit = {
        Text("Entfernen")
    }
    val `lambda-14`: @Composable () -> Unit = {
        Text("Neues Stichwort")
    }
    val `lambda-15`: @Composable RowScope.() -> Unit = {
        Text("Hinzufügen")
    }
}
