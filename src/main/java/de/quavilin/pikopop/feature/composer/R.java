package de.quavilin.pikopop.feature.composer;

public final class R {
    private R() {}
}
