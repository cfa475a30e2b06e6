package de.quavilin.pikopop;

/** Class for accessing all of your resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int piko_night = 2131034194;

    public static int piko_paper = 2131034195;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165301;

    public static int ic_launcher_foreground = 2131165302;

    public static int ic_launcher_monochrome = 2131165303;

    public static int ic_notification_piko = 2131165304;

    public static int ic_notification_reply = 2131165305;

    public static int ic_shortcut_sticker_shelf = 2131165306;

    public static int ic_shortcut_sticker_workshop = 2131165307;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689502;

    public static int shortcut_sticker_shelf_long = 2131689621;

    public static int shortcut_sticker_shelf_short = 2131689622;

    public static int shortcut_sticker_workshop_long = 2131689623;

    public static int shortcut_sticker_workshop_short = 2131689624;
  }

  public static final class style {
    private style() {}

    public static int Theme_PikoPop_Splash = 2131755285;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int shortcuts = 2131886084;
  }
}
