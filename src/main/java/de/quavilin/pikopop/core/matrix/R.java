package de.quavilin.pikopop.core.matrix;

/** Android Resources. */
public final class R {
  private R() {}
}
