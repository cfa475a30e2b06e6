package de.quavilin.pikopop.feature.sticker

/**
 * Private, so only this file can use these keys.
 */
private const val FAVORITES_KEY = "favoriten"

private const val RECENTS_KEY = "zuletzt"
