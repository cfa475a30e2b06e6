package de.quavilin.pikopop.feature.timeline;

/**
 * If TimelineViewModel is renamed or moved, this name must be updated to match.
 */
public final class TimelineViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /** Keeps a reference to the key type. */
  static TimelineViewModel keepFieldType;

  /** Fully qualified name of the key class. */
  public static String lazyClassKeyName = "de.quavilin.pikopop.feature.timeline.TimelineViewModel";
}
