package de.quavilin.pikopop.push

import javax.inject.Inject
import javax.inject.Singleton

/** Shared monitor for notification work that must not interleave. */
@Singleton
class NotificationLock @Inject constructor()
