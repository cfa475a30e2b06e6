package de.quavilin.pikopop.core.designsystem.component

import android.app.Activity
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Keeps the window out of screenshots, screen recordings and the recents preview
 * (FLAG_SECURE) while the calling screen is composed.
 */
@Composable
fun SecureWindow() {
    val context = LocalContext.current
    DisposableEffect(context) {
        var found = context
        while (found !is Activity && found is ContextWrapper) found = found.baseContext
        val window = (found as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }
}
