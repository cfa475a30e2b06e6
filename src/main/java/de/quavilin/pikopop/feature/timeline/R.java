package de.quavilin.pikopop.feature.timeline;

/**
 * Compile-time resources for the timeline feature module.
 */
public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    /** File-provider paths. */
    public static int piko_file_paths = 2131886083;
  }
}
