package com.jalbetix.safenav_lib;

/** Resource IDs of this library. */
public final class R {
  /** String resource IDs for the UI configuration. */
  public static final class string {
    public static final int ui_config_screen_aspect_ratio = 2131230774;
    public static final int ui_config_screen_density = 2131230775;
    public static final int ui_config_screen_size = 2131230773;
  }
}
