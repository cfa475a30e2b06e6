/*
 * Holds the four button labels of the sticker maker screen as composable lambdas built on first
 * access of this object, so callers reuse one instance rather than allocating a new lambda on each
 * composition.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, keyed composable lambdas used as button contents on the sticker maker screen.
internal object `ComposableSingletons$StickerMakerScreenKt` {
    /**
     * Same text as the close label of the pack import screen, yet a separate instance with its own
     * key, because each screen's object holds its own lambdas.
     */
    internal val `lambda$-1802336258`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-1802336258, false, @Composable { it: RowScope ->
            Text("Schließen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$1149939139`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(1149939139, false, @Composable { it: RowScope ->
            Text("Anderes Bild")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$2147371909`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(2147371909, false, @Composable { it: RowScope ->
            Text("Ok")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-1331977969`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-1331977969, false, @Composable { it: RowScope ->
            Text("Sticker speichern")
        }) as @Composable() (RowScope.() -> Unit)
}
