@file:JvmName("SavedFileOfferKt")

package de.quavilin.pikopop.feature.timeline

/** Meldung, wenn keine App auf dem Gerät die gespeicherte Datei öffnen kann. */
const val FILE_NOT_OPENABLE: String = "Auf diesem Ger\u00e4t gibt es keine App, die diese Datei \u00f6ffnen kann"
