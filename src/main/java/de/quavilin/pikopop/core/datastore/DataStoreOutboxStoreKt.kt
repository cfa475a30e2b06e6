@file:JvmName("DataStoreOutboxStoreKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context

import androidx.datastore.preferences.core.stringPreferencesKey

import java.io.File

/**
 * This is part of the file name, so changing it leaves already queued sends in the old file.
 */
const val OUTBOX_STORE_NAME = "piko_outbox"

/** The queued-sends blob, as its own preference in the outbox store. */
internal val PENDING_SENDS = stringPreferencesKey("pending_sends")

/** The single preferences file backing the durable outbox. */
fun outboxStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$OUTBOX_STORE_NAME.preferences_pb")
