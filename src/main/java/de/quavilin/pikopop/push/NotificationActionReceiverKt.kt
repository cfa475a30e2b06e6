/*
 * Action names NotificationActionReceiver dispatches on, and the extra key it reads the room id
 * from.
 */
@file:JvmName("NotificationActionReceiverKt")

package de.quavilin.pikopop.push

const val ACTION_DISMISSED = "de.quavilin.pikopop.action.DISMISSED"
const val ACTION_DISMISSED_ALL = "de.quavilin.pikopop.action.DISMISSED_ALL"
const val ACTION_REPLY = "de.quavilin.pikopop.action.REPLY"
const val EXTRA_ROOM_ID = "roomId"
