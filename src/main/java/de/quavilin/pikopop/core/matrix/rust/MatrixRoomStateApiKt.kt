@file:JvmName("MatrixRoomStateApiKt")

package de.quavilin.pikopop.core.matrix.rust

/** Fehlermeldung, wenn der Raumzustand nicht gelesen werden konnte. */
internal const val ROOM_STATE_UNREACHABLE = "Der Raum konnte nicht gelesen werden"
