/*
 * Keeps the four button labels of the pack import screen as composable lambdas that are created
 * once, when this object is first accessed, so every use hands the same instance to a button, and
 * each one only shows a fixed German Text.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, keyed composable lambdas used as button contents on the pack import screen.
internal object `ComposableSingletons$PackImportScreenKt` {
    /**
     * The integer passed to composableLambdaInstance is this lambda's key and is repeated in the
     * field name; the RowScope receiver goes unused.
     */
    internal val `lambda$542382768`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(542382768, false, @Composable { it: RowScope ->
            Text("Schließen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-1943747884`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-1943747884, false, @Composable { it: RowScope ->
            Text("Zip-Archiv wählen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$1911444821`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(1911444821, false, @Composable { it: RowScope ->
            Text("Verstanden")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$1915475137`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(1915475137, false, @Composable { it: RowScope ->
            Text("Importieren")
        }) as @Composable() (RowScope.() -> Unit)
}
