package de.quavilin.pikopop.push

// Uhr-Abstraktion.
interface PushClock {
    /**
     * Current time in milliseconds, as opposed to the process age below.
     */
    fun nowMillis(): Long

    // Laufzeit des Prozesses.
    fun processAgeMillis(): Long
}
