package de.quavilin.pikopop.core.matrix.push

/**
 * Notification detail included in a pusher's payload.
 *
 * Only [EventIdOnly] exists for Piko Pop.
 */
enum class PusherFormat { EventIdOnly }
