/*
 * App id and display name that PusherRegistrations writes into every pusher it builds.
 */
@file:JvmName("PusherRegistrationKt")

package de.quavilin.pikopop.core.matrix.push

const val PIKO_POP_APP_ID = "de.quavilin.pikopop"

/**
 * Also the device name used when a device label is rejected.
 */
const val PIKO_POP_DISPLAY_NAME = "Piko Pop"
