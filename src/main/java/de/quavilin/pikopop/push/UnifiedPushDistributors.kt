/*
 * Adapts the UnifiedPush connector library to the PushDistributors interface, always calling it
 * with the application context. A thrown exception never reaches the caller: queries fall back to
 * an empty list or null, and commands simply return. installed pairs each distributor package with
 * a display label from labelFor, which tries the package manager and falls back to the raw package
 * name.
 */
package de.quavilin.pikopop.push

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import org.unifiedpush.android.connector.UnifiedPush

/**
 * Wraps [UnifiedPush]; every call swallows its failures.
 */
@Singleton
class UnifiedPushDistributors @Inject constructor(
    @ApplicationContext private val context: Context,
) : PushDistributors {

    /**
     * A failure is indistinguishable from having no distributor installed, since both yield an
     * empty list.
     */
    override fun installed(): List<DistributorApp> = runCatching {
        UnifiedPush.getDistributors(context).map { DistributorApp(it, labelFor(it)) }
    }.getOrDefault(emptyList())

    /**
     * Null means either no distributor is saved or the lookup threw.
     */
    override fun saved(): String? = runCatching {
        UnifiedPush.getSavedDistributor(context)
    }.getOrNull()

    override fun use(packageName: String) {
        runCatching { UnifiedPush.saveDistributor(context, packageName) }
    }

    override fun register() {
        runCatching {
            // The German text is passed as messageForDistributor; if registration throws, nothing
            // tells the caller.
            UnifiedPush.register(
                context,
                messageForDistributor = "Piko Pop meldet neue Nachrichten",
            )
        }
    }

    override fun unregister() {
        runCatching { UnifiedPush.unregister(context) }
    }

    override fun forget() {
        runCatching { UnifiedPush.removeDistributor(context) }
    }

    /**
     * The package's application label, or the package name when it cannot be looked up.
     */
    private fun labelFor(packageName: String): String = runCatching {
        context.packageManager.getApplicationLabel(applicationInfo(packageName)).toString()
    }.getOrDefault(packageName)

    /**
     * API 33 added the ApplicationInfoFlags overload and deprecated the int one; flags of 0
     * request no extra data either way, and a missing package throws into labelFor's runCatching.
     */
    private fun applicationInfo(packageName: String): ApplicationInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(packageName, 0)
        }
}
