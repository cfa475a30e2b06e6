/*
 * Defines the RemoteInput key under which typed replies are stored.
 */
@file:JvmName("AndroidNotificationPublisherKt")

package de.quavilin.pikopop.push

const val REPLY_INPUT_KEY = "piko-reply"
