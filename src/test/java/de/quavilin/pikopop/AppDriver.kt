package de.quavilin.pikopop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.startup.InitializationProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives MainActivity as a user would: finds nodes of the composed view by text or test tag and
 * performs their semantics actions, letting the main looper and the stand-in's threads run between.
 */
class AppDriver(startActivity: Boolean = true) {
    // Robolectric keeps the process lifecycle and WorkManager for the whole run, made for the first
    // test's application: this application gets its own WorkManager, and the process lifecycle
    // follows this driver's activity.
    private val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    init {
        // Robolectric starts no content provider of the manifest; on a device this one starts the
        // process lifecycle (which starts the sync in the foreground) and WorkManager; ML Kit's starts
        // its components (background removal), once: its context outlives a test's app in this JVM.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "de.quavilin.pikopop.androidx-startup")
        // Robolectric empties the main looper and the choreographer's queues between tests. A dispatch
        // or frame that Compose's UI dispatcher (one per JVM) had queued there is lost with them, and it
        // would wait for it forever, recomposing nothing: what it holds runs now, so it queues again.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        AndroidUiDispatcher::class.java.getDeclaredMethod("performTrampolineDispatch").apply { isAccessible = true }.invoke(ui)
        AndroidUiDispatcher::class.java.getDeclaredMethod("performFrameDispatch", Long::class.java).apply { isAccessible = true }.invoke(ui, System.nanoTime())
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "de.quavilin.pikopop.mlkitinitprovider")
        }
        process.currentState = Lifecycle.State.CREATED
        val app = RuntimeEnvironment.getApplication()
        if (WorkManagerImpl.getInstance(app).applicationContext !== app) WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
    }

    /** MainActivity; without it (as when WorkManager starts the process) the process stays in the background. */
    val controller: ActivityController<MainActivity> by lazy {
        Robolectric.buildActivity(MainActivity::class.java).setup().also { process.currentState = Lifecycle.State.RESUMED }
    }

    init {
        if (startActivity) controller.get()
    }

    val activity: MainActivity get() = controller.get()

    private fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** The compose roots of every window, the topmost first (dialogs and bottom sheets are windows of their own). */
    private fun roots(): List<ViewRootForTest> = WindowManagerGlobal.getInstance().windowViews.reversed().mapNotNull { it.composeRoot() }

    fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }

    private fun SemanticsNode.shows(text: String, exact: Boolean): Boolean =
        config.getOrNull(SemanticsProperties.Text)?.any { if (exact) it.text == text else text in it.text } == true ||
            config.getOrNull(SemanticsProperties.EditableText)?.text?.contains(text) == true ||
            config.getOrNull(SemanticsProperties.ContentDescription)?.any { text in it } == true

    /** The first node showing [text] (or a text holding it, unless [exact]) or described by it. */
    fun find(text: String, exact: Boolean = false): SemanticsNode? = nodes().firstOrNull { it.shows(text, exact) }

    /** The first text field on the screen. */
    fun field(): SemanticsNode? = nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }

    fun findTag(tag: String): SemanticsNode? = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** Runs the app until [found] gives a node (or another value), for at most [seconds]. */
    fun <T : Any> await(seconds: Long = 20, found: AppDriver.() -> T?): T {
        val until = System.currentTimeMillis() + seconds * 1000
        while (true) {
            settle()
            found()?.let { return it }
            check(System.currentTimeMillis() < until) { "Not shown in time; the screen holds: " + nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() } }
            Thread.sleep(20)
        }
    }

    fun settle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Lays out what changed, as a frame on a device would (lazy lists compose their rows then).
            roots().forEach { it.measureAndLayoutForTest() }
        }
    }

    /** Clicks the node itself or, for a text inside a button, the nearest clickable parent. */
    fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    fun type(node: SemanticsNode, text: String) {
        node.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    /** Draws the window into [file] as a PNG (needs Robolectric's native graphics). */
    fun screenshot(file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
