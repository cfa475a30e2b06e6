/*
 * Subdirectory name that ChatBackgroundPhotoFactory uses inside both the cache and files
 * directories.
 */
@file:JvmName("ChatBackgroundPhotoFactoryKt")

package de.quavilin.pikopop.core.media

const val CHAT_BACKGROUND_DIRECTORY = "chat-hintergrund"
