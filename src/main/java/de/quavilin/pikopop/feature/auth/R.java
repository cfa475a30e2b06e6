package de.quavilin.pikopop.feature.auth;

public final class R {
    private R() {}
}
