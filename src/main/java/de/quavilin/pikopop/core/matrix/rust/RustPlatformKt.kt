/*
 * Registers the application context with the SDK's Android bindings, then initialises the platform
 * with the app's tracing configuration.
 */
package de.quavilin.pikopop.core.matrix.rust

import android.content.Context

import org.matrix.rustcomponents.sdk.initPlatform
import org.matrix.rustsdk.Android

internal fun initNativePlatform(context: Context) {
    val app = context.applicationContext
    Android.init(app)
    initPlatform(PikoTracing.configuration(), false)
}
