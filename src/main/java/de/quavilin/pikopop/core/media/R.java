package de.quavilin.pikopop.core.media;

/** Android Resources. */
public final class R {
  private R() {}
}
