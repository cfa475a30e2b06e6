@file:JvmName("MatrixPusherApiKt")

package de.quavilin.pikopop.core.matrix.rust

/** Fehlermeldung, wenn die Zustellwege des Kontos nicht gelesen werden konnten. */
internal const val PUSHERS_UNREADABLE = "Die Zustellwege des Kontos konnten nicht gelesen werden"
