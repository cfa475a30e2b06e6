/*
 * A user-facing message constant, exposed on the JVM as class PackStateKeyKt.
 */
@file:JvmName("PackStateKeyKt")

package de.quavilin.pikopop.core.matrix.sticker

const val PACK_NEEDS_A_STATE_KEY = "Ein Pack braucht einen eigenen Platz im Raum"
