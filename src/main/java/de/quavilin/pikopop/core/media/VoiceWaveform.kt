package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.VoiceAmplitude

/**
 * Baut aus den Lautstärke-Messwerten einer Aufnahme die Balken einer Wellenform.
 *
 * Eine reine Funktion ohne Android-Abhängigkeit.
 */
object VoiceWaveform {
    /**
     * Die Balken für eine bereits vorhandene Sprachnachricht: jeder Wert wird auf einen festen
     * Maßstab von 1024 bezogen und auf 0 bis 1 begrenzt.
     */
    fun bars(amplitudes: List<Int>, barCount: Int): List<Float> =
        resample(amplitudes, barCount).map { (it / VoiceAmplitude.MAX.toFloat()).coerceIn(0f, 1f) }

    /**
     * Die Balken für eine Aufnahme: jeder Wert wird auf den lautesten bezogen, damit die Leiste
     * die Höhe des Bands ausfüllt. Ist alles still, sind alle Balken null.
     */
    fun fromRecording(samples: List<Int>, buckets: Int): List<Float> {
        // Capping the bar count at samples.size stops resample from repeating single samples to
        // fill extra bars.
        val bars = resample(samples, minOf(buckets, samples.size))
        // Empty samples give no bars at all, because resample returns an empty list.
        val peak = bars.maxOrNull() ?: return emptyList()
        if (peak <= 0f) return bars.map { 0f }
        return bars.map { (it / peak).coerceIn(0f, 1f) }
    }

    /** Was ein einzelner Messwert als Höhe des Aufnahmestabs bedeutet. */
    fun level(amplitude: Int): Float = (amplitude / MAX_RECORDED_AMPLITUDE.toFloat()).coerceIn(0f, 1f)

    /**
     * Fasst [samples] zu [target] Mittelwerten zusammen; negative Werte zählen als null.
     */
    private fun resample(samples: List<Int>, target: Int): List<Float> {
        if (samples.isEmpty() || target <= 0) return emptyList()
        return (0 until target).map { n ->
            val from = samples.size * n / target
            // The lower bound from + 1 keeps every bucket non-empty, so the division below never
            // divides by zero; for example, 250 samples in 100 buckets give slices of 2 or 3.
            val to = (samples.size * (n + 1) / target).coerceIn(from + 1, samples.size)
            // Summing as Long keeps long runs of loud samples from overflowing Int.
            samples.subList(from, to).sumOf { it.coerceAtLeast(0).toLong() }.toFloat() / (to - from)
        }
    }
}
