package de.quavilin.pikopop.core.matrix.sticker

import kotlin.random.Random

/** State keys for packs: the prefix followed by random hex digits. */
object PackStateKey {

    const val PREFIX = "piko."

    private const val LENGTH = 12
    private const val ALPHABET = "0123456789abcdef"

    /**
     * Gives the prefix plus twelve hex digits, 48 random bits and 17 characters in all. A seeded
     * Random makes the key repeatable.
     */
    fun mint(random: Random = Random.Default): String {
        val body = (1..LENGTH).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")
        return PREFIX + body
    }

    /** True for keys that carry this app's prefix. */
    fun mintedHere(stateKey: String): Boolean = stateKey.startsWith(PREFIX)
}
