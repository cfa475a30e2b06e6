package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MatrixSession
import org.gallarel.rustcomponents.sdk.Session
import org.gallarel.rustcomponents.sdk.SlidingSyncVersion

/** An SDK [Session] as the domain's [MatrixSession]. */
internal fun Session.toDomain(): MatrixSession =
    MatrixSession(
        userId = userId,
        deviceId = deviceId,
        homeserverUrl = homeserverUrl,
        accessToken = accessToken,
        refreshToken = refreshToken,
        oauthData = oauthData,
        slidingSyncVersion = slidingSyncVersion.name,
    )

/** The stored session rebuilt as an SDK [Session]; an unknown sliding sync version falls back to native. */
internal fun MatrixSession.toSdk(): Session =
    Session(
        accessToken = accessToken,
        refreshToken = refreshToken,
        userId = userId,
        deviceId = deviceId,
        homeserverUrl = homeserverUrl,
        oauthData = oauthData,
        slidingSyncVersion =
            runCatching { SlidingSyncVersion.valueOf(slidingSyncVersion) }
                .getOrDefault(SlidingSyncVersion.NATIVE),
    )
