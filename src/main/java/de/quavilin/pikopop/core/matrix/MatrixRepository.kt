package de.quavilin.pikopop.core.matrix

/**
 * The Matrix SDK boundary. Identifiers in and out are plain strings;
 * startup restore, login and session verification live in [SessionRepository].
 */
interface MatrixRepository : SessionRepository, RoomRepository, TimelineRepository, MediaRepository, SecurityRepository, ProfileRepository, PushRepository, StickerPackRepository, LiveLocationRepository, PresenceRepository
