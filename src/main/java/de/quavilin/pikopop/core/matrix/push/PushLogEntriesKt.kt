@file:JvmName("PushLogEntriesKt")

package de.quavilin.pikopop.core.matrix.push

/** How many entries the push log keeps. */
const val PUSH_LOG_CAPACITY = 20
