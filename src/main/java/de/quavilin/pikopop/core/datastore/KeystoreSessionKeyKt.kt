/*
 * The Keystore provider and alias shared by key lookup and key generation.
 */
package de.quavilin.pikopop.core.datastore

internal const val KEYSTORE = "AndroidKeyStore"

internal const val KEY_ALIAS = "piko_pop_session"
