/*
 * Messages that ImagePackWriter.apply puts into the IllegalStateException of each failed Result.
 */
@file:JvmName("ImagePackWriterKt")

package de.quavilin.pikopop.core.matrix.sticker

/** Bestehendes Pack nicht lesbar → nicht überschreiben. */
const val PACK_UNREADABLE = "Das gespeicherte Pack konnte nicht gelesen werden"

const val SHORTCODE_TAKEN = "Dieses Kürzel ist im Pack schon belegt"

const val SHORTCODE_UNKNOWN = "Dieser Sticker ist nicht in diesem Pack"
