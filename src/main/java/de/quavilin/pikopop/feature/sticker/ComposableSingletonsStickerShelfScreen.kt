/*
 * Holds the fixed contents of the sticker shelf screen as composable lambdas created once when
 * this object is first accessed, so each use reuses the same instance. Most are German button
 * labels with a RowScope receiver. The rest take no receiver and fill slots that have no row:
 * three texts, a spacer and two arrow icons. Two labels use the theme's labelLarge style, and all
 * others use the default text style.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoIcons

// Shared, keyed composable lambdas used as button, dialog and icon contents on the sticker shelf screen.
internal object `ComposableSingletons$StickerShelfScreenKt` {
    /**
     * MaterialTheme.typography is read inside the lambda while it composes, so the label follows
     * whichever theme encloses it rather than one fixed when the object was created.
     */
    internal val `lambda$-1517469266`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-1517469266, false, @Composable { it: RowScope ->
            Text("Importieren", style = MaterialTheme.typography.labelLarge)
        }) as @Composable() (RowScope.() -> Unit)
    /**
     * The plus sign is part of the label string, not a separate icon.
     */
    internal val `lambda$544706719`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(544706719, false, @Composable { it: RowScope ->
            Text("+ Sticker", style = MaterialTheme.typography.labelLarge)
        }) as @Composable() (RowScope.() -> Unit)
    /**
     * Without a RowScope receiver this text fits a slot typed as a plain composable. It cannot be
     * passed where RowScope content is expected, which is why the same word also exists as a
     * RowScope lambda further down.
     */
    internal val `lambda$-658534367`: @Composable() (() -> Unit) = composableLambdaInstance(
                    -658534367,
                    false,
                    @Composable {
        Text("Umziehen")
    }) as @Composable() (() -> Unit)
    /**
     * Abbrechen appears in three separate lambdas, each with its own key, so changing the wording
     * of one leaves the other two untouched.
     */
    internal val `lambda$764206618`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(764206618, false, @Composable { it: RowScope ->
            Text("Abbrechen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-68261736`: @Composable() (() -> Unit) = composableLambdaInstance(
                    -68261736,
                    false,
                    @Composable {
        Text("Entfernen")
    }) as @Composable() (() -> Unit)
    /**
     * Same text as the receiverless Entfernen lambda above, but typed with a RowScope receiver, so
     * the two cannot be swapped for each other.
     */
    internal val `lambda$1386224721`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(1386224721, false, @Composable { it: RowScope ->
            Text("Entfernen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$665305299`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(665305299, false, @Composable { it: RowScope ->
            Text("Abbrechen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-1831846951`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-1831846951, false, @Composable { it: RowScope ->
            Text("Schließen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-867414757`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-867414757, false, @Composable { it: RowScope ->
            Text("Sticker löschen")
        }) as @Composable() (RowScope.() -> Unit)
    /**
     * Differs from the Sticker löschen button label above only by its question mark and by taking
     * no receiver.
     */
    internal val `lambda$-1344361483`: @Composable() (() -> Unit) =
        composableLambdaInstance(-1344361483, false, @Composable {
            Text("Sticker löschen?")
        }) as @Composable() (() -> Unit)
    internal val `lambda$-33083410`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-33083410, false, @Composable { it: RowScope ->
            Text("Löschen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$311744752`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(311744752, false, @Composable { it: RowScope ->
            Text("Abbrechen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-401564972`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-401564972, false, @Composable { it: RowScope ->
            Text("Alten Platz räumen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$-778705923`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-778705923, false, @Composable { it: RowScope ->
            Text("Erneut")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$528993551`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(528993551, false, @Composable { it: RowScope ->
            Text("Ok")
        }) as @Composable() (RowScope.() -> Unit)
    /**
     * Draws nothing and only takes up CARD_PADDING of height, so changing that constant changes
     * this gap as well.
     */
    internal val `lambda$1914068346`: @Composable() (() -> Unit) = composableLambdaInstance(
                    1914068346,
                    false,
                    @Composable {
        Spacer(Modifier.height(CARD_PADDING))
    }) as @Composable() (() -> Unit)
    /**
     * The string is the icon's content description, which accessibility services read out instead
     * of it being drawn; both arrow icons are fixed at 17 dp square.
     */
    internal val `lambda$817061316`: @Composable() (() -> Unit) = composableLambdaInstance(
                    817061316,
                    false,
                    @Composable {
        Icon(PikoIcons.ArrowUp, "Pack nach oben", Modifier.size(17.dp))
    }) as @Composable() (() -> Unit)
    internal val `lambda$1266072557`: @Composable() (() -> Unit) = composableLambdaInstance(
                    1266072557,
                    false,
                    @Composable {
        Icon(PikoIcons.ArrowDown, "Pack nach unten", Modifier.size(17.dp))
    }) as @Composable() (() -> Unit)
    internal val `lambda$-1146839301`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(-1146839301, false, @Composable { it: RowScope ->
            Text("Übernehmen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$795221663`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(795221663, false, @Composable { it: RowScope ->
            Text("Zurück ins Depot")
        }) as @Composable() (RowScope.() -> Unit)
    /**
     * Umziehen and Entfernen each also exist without a receiver above; these RowScope versions are
     * kept as separate keyed instances.
     */
    internal val `lambda$932458308`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(932458308, false, @Composable { it: RowScope ->
            Text("Umziehen")
        }) as @Composable() (RowScope.() -> Unit)
    internal val `lambda$1032836219`: @Composable() (RowScope.() -> Unit) =
        composableLambdaInstance(1032836219, false, @Composable { it: RowScope ->
            Text("Entfernen")
        }) as @Composable() (RowScope.() -> Unit)
}
