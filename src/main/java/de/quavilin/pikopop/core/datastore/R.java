package de.quavilin.pikopop.core.datastore;

/** Android Resources. */
public final class R {
  private R() {}
}
