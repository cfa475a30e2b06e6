/*
 * Copies each field between the domain MatrixSession and the serializable StoredSession, so the
 * stored JSON shape stays separate from the domain type.
 */
package de.quavilin.pikopop.core.datastore

import de.quavilin.pikopop.core.matrix.model.MatrixSession

/**
 * A field added to either type must also be mapped in both functions, or it is lost on the way
 * through storage.
 */
internal fun StoredSession.toDomain(): MatrixSession = MatrixSession(
    userId = userId,
    deviceId = deviceId,
    homeserverUrl = homeserverUrl,
    accessToken = accessToken,
    refreshToken = refreshToken,
    oauthData = oauthData,
    slidingSyncVersion = slidingSyncVersion,
)

internal fun MatrixSession.toStored(): StoredSession = StoredSession(
    userId = userId,
    deviceId = deviceId,
    homeserverUrl = homeserverUrl,
    accessToken = accessToken,
    refreshToken = refreshToken,
    oauthData = oauthData,
    slidingSyncVersion = slidingSyncVersion,
)
