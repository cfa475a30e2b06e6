package de.quavilin.pikopop.core.media

/**
 * Private to this file, so only code here can create or read it.
 */
private class Components(val countX: Int, val countY: Int, val maximum: Double, val dc: Int, val ac: IntArray)
