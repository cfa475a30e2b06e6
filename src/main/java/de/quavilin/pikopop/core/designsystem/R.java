package de.quavilin.pikopop.core.designsystem;

/** Android Resources. */
public final class R {
  private R() {}

  public static final class font {
    public static int baloo2_variable = 2131230720;

    public static int dm_mono_regular = 2131230721;

    public static int plus_jakarta_sans_variable = 2131230722;

    private font() {}
  }
}
