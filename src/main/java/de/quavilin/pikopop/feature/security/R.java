package de.quavilin.pikopop.feature.security;

public final class R {
  private R() {
  }
}
