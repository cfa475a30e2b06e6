package de.quavilin.pikopop.feature.rooms;

public final class R {
    private R() {}
}
