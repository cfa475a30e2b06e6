/*
 * Wraps System.currentTimeMillis as a singleton function object that returns the current time in
 * milliseconds.
 */
package de.quavilin.pikopop.core.matrix.rust

import kotlin.jvm.internal.FunctionReferenceImpl

private object CurrentTimeMillis : FunctionReferenceImpl(0, System::class.java, "currentTimeMillis", "currentTimeMillis()J", 0), () -> Long {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
