package de.quavilin.pikopop.core.designsystem

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import de.quavilin.pikopop.core.designsystem.component.PikoButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PikoPopThemeTest {

    private fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    @Test
    fun themedButtonLaysOutInThePikoFontsAndClicks() {
        var clicks = 0
        var bodyFont: Any? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PikoPopTheme(PikoAppearance(PikoThemeId.Bubblegum, PikoBrightness.Light)) {
                bodyFont = MaterialTheme.typography.bodyLarge.fontFamily
                PikoButton(text = "Speichern", onClick = { clicks++ })
            }
        }
        ShadowLooper.idleMainLooper()

        val button = activity.window.decorView.composeRoot()!!.semanticsOwner.rootSemanticsNode.all().first { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Speichern" } == true
        }
        button.config[SemanticsActions.OnClick].action!!()

        assertEquals(1, clicks)
        assertEquals(PikoBodyFontFamily, bodyFont)
    }
}
