@file:JvmName("VoiceWaveformKt")

package de.quavilin.pikopop.core.media

/** Größter Messwert, den die Aufnahme liefert. */
const val MAX_RECORDED_AMPLITUDE = Short.MAX_VALUE.toInt()
