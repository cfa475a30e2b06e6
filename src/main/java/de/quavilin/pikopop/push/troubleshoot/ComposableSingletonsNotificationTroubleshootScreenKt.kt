/*
 * Holds fixed composable content blocks with German texts, stored as lambdas in one object so that
 * each exists once and can be passed on by reference. The receiver type decides where a block
 * fits: LazyItemScope blocks go into a lazy list item, RowScope blocks into a slot whose content
 * runs in a row scope, and the blocks without a receiver into a plain slot. None of them reads
 * parameters or state, so every text and spacing here is a constant.
 */
package de.quavilin.pikopop.push.troubleshoot

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("unused")
public object ComposableSingletonsNotificationTroubleshootScreenKt {
  /**
   * Header item: the onSurface title and the onSurfaceVariant body line sit 4 dp apart, so the
   * explanation reads weaker than the title.
   */
  internal val `lambda$1929600732`: @Composable (LazyItemScope.() -> Unit) = {
    Text("Benachrichtigungen prüfen", color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleLarge)
    Spacer(Modifier.height(4.dp))
    Text("Piko Pop geht den Weg eines Pushs rückwärts ab, vom Server bis in die Benachrichtigungsleiste.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
  }

  internal val `lambda$-746436082`: @Composable (RowScope.() -> Unit) = {
    Text("Erneut prüfen")
  }

  internal val `lambda$1058942583`: @Composable (RowScope.() -> Unit) = {
    Text("Bericht teilen")
  }

  /**
   * The explanation goes through Detail rather than a styled Text, so its look is set there and
   * not here.
   */
  internal val `lambda$1791867556`: @Composable (LazyItemScope.() -> Unit) = {
    Text("Letzte Pushes", color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleSmall)
    Spacer(Modifier.height(4.dp))
    Detail("Wann ein Push ankam und wie lange Piko Pop brauchte, bis die Nachricht in der Leiste stand.")
  }

  /**
   * This item holds only a 16 dp spacer and adds vertical gap to the list.
   */
  internal val `lambda$2041968835`: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(16.dp))
  }

  internal val `lambda$527567276`: @Composable () -> Unit = {
    Text("Das ging nicht", style = MaterialTheme.typography.titleLarge)
  }

  internal val `lambda$-1482570989`: @Composable (RowScope.() -> Unit) = {
    Text("Ok")
  }

  internal val `lambda$1431569242`: @Composable (RowScope.() -> Unit) = {
    Text("Nicht erschienen")
  }

  internal val `lambda$-2074766268`: @Composable () -> Unit = {
    Text("Verteiler auswählen", style = MaterialTheme.typography.titleLarge)
  }

  internal val `lambda$1708855101`: @Composable (RowScope.() -> Unit) = {
    Text("Abbrechen")
  }
}
