package de.quavilin.pikopop.feature.sticker;

public final class R {
  private R() {
  }
}
