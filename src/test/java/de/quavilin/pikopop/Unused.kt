package de.quavilin.pikopop

import java.lang.reflect.Proxy

/** An implementation of [T] whose every member fails: tests delegate to it and override what they use. */
inline fun <reified T> unused(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> error("${method.name} is not used") } as T
