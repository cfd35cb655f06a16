package com.mj.permission;

/** Wrapper for the generated constants in the androidx support libraries. */
public final class R {
  private R() {}

  /** Wrapper for the generated styleable constants in the androidx support libraries. */
  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      2130968921,
      2130968922,
      2130968923,
      2130968924,
      2130968925,
      2130968926
    };

    public static final int FontFamily_fontProviderAuthority = 0x00000000;
    public static final int FontFamily_fontProviderCerts = 0x00000001;
    public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
    public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
    public static final int FontFamily_fontProviderPackage = 0x00000004;
    public static final int FontFamily_fontProviderQuery = 0x00000005;

    public static final int[] FontFamilyFont = {
      android.R.attr.font,
      android.R.attr.fontWeight,
      android.R.attr.fontStyle,
      android.R.attr.ttcIndex,
      android.R.attr.fontVariationSettings,
      2130968919,
      2130968927,
      2130968928,
      2130968929,
      2130969437
    };

    public static final int FontFamilyFont_android_font = 0x00000000;
    public static final int FontFamilyFont_android_fontStyle = 0x00000002;
    public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
    public static final int FontFamilyFont_android_fontWeight = 0x00000001;
    public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
    public static final int FontFamilyFont_font = 0x00000005;
    public static final int FontFamilyFont_fontStyle = 0x00000006;
    public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
    public static final int FontFamilyFont_fontWeight = 0x00000008;
    public static final int FontFamilyFont_ttcIndex = 0x00000009;
  }

  /** Wrapper for the generated style constants in the androidx support libraries. */
  public static final class style {
    private style() {}

    @SuppressWarnings("ResourceType")
    public static final int TextAppearance_Compat_Notification = 0x7f130179;

    @SuppressWarnings("ResourceType")
    public static final int TextAppearance_Compat_Notification_Info = 0x7f13017a;

    @SuppressWarnings("ResourceType")
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f13017c;

    @SuppressWarnings("ResourceType")
    public static final int TextAppearance_Compat_Notification_Time = 0x7f13017f;

    @SuppressWarnings("ResourceType")
    public static final int TextAppearance_Compat_Notification_Title = 0x7f130181;

    @SuppressWarnings("ResourceType")
    public static final int Widget_Compat_NotificationActionContainer = 0x7f130262;

    @SuppressWarnings("ResourceType")
    public static final int Widget_Compat_NotificationActionText = 0x7f130263;
  }

  /** Wrapper for the generated string constants in the androidx support libraries. */
  public static final class string {
    private string() {}

    @SuppressWarnings("ResourceType")
    public static final int status_bar_notification_info_overflow = 0x7f12014f;
  }

  /** Wrapper for the generated layout constants in the androidx support libraries. */
  public static final class layout {
    private layout() {}

    @SuppressWarnings("ResourceType")
    public static final int notification_action = 0x7f0c0110;

    @SuppressWarnings("ResourceType")
    public static final int notification_action_tombstone = 0x7f0c0111;

    @SuppressWarnings("ResourceType")
    public static final int notification_template_custom_big = 0x7f0c0118;

    @SuppressWarnings("ResourceType")
    public static final int notification_template_icon_group = 0x7f0c0119;

    @SuppressWarnings("ResourceType")
    public static final int notification_template_part_chronometer = 0x7f0c011d;

    @SuppressWarnings("ResourceType")
    public static final int notification_template_part_time = 0x7f0c011e;
  }

  /** Wrapper for the generated integer constants in the androidx support libraries. */
  public static final class integer {
    private integer() {}

    @SuppressWarnings("ResourceType")
    public static final int status_bar_notification_info_maxnum = 0x7f0a0018;
  }

  /** Wrapper for the generated id constants in the androidx support libraries. */
  public static final class id {
    private id() {}

    @SuppressWarnings("ResourceType")
    public static final int action_container = 0x7f090041;

    @SuppressWarnings("ResourceType")
    public static final int action_divider = 0x7f090044;

    @SuppressWarnings("ResourceType")
    public static final int action_image = 0x7f090045;

    @SuppressWarnings("ResourceType")
    public static final int action_text = 0x7f09004c;

    @SuppressWarnings("ResourceType")
    public static final int actions = 0x7f09004d;

    @SuppressWarnings("ResourceType")
    public static final int async = 0x7f09006d;

    @SuppressWarnings("ResourceType")
    public static final int blocking = 0x7f0900a6;

    @SuppressWarnings("ResourceType")
    public static final int chronometer = 0x7f09010f;

    @SuppressWarnings("ResourceType")
    public static final int forever = 0x7f09018d;

    @SuppressWarnings("ResourceType")
    public static final int icon = 0x7f09021f;

    @SuppressWarnings("ResourceType")
    public static final int icon_group = 0x7f090220;

    @SuppressWarnings("ResourceType")
    public static final int info = 0x7f09023b;

    @SuppressWarnings("ResourceType")
    public static final int italic = 0x7f090247;

    @SuppressWarnings("ResourceType")
    public static final int line1 = 0x7f0902bd;

    @SuppressWarnings("ResourceType")
    public static final int line3 = 0x7f0902be;

    @SuppressWarnings("ResourceType")
    public static final int normal = 0x7f090360;

    @SuppressWarnings("ResourceType")
    public static final int notification_background = 0x7f09036e;

    @SuppressWarnings("ResourceType")
    public static final int notification_main_column = 0x7f09036f;

    @SuppressWarnings("ResourceType")
    public static final int notification_main_column_container = 0x7f090370;

    @SuppressWarnings("ResourceType")
    public static final int right_icon = 0x7f090425;

    @SuppressWarnings("ResourceType")
    public static final int right_side = 0x7f090426;

    @SuppressWarnings("ResourceType")
    public static final int text = 0x7f090614;

    @SuppressWarnings("ResourceType")
    public static final int text2 = 0x7f090615;

    @SuppressWarnings("ResourceType")
    public static final int time = 0x7f090639;

    @SuppressWarnings("ResourceType")
    public static final int title = 0x7f09064a;
  }

  /** Wrapper for the generated drawable constants in the androidx support libraries. */
  public static final class drawable {
    private drawable() {}

    @SuppressWarnings("ResourceType")
    public static final int notification_action_background = 0x7f0800c9;

    @SuppressWarnings("ResourceType")
    public static final int notification_bg = 0x7f0800ca;

    @SuppressWarnings("ResourceType")
    public static final int notification_bg_low = 0x7f0800cb;

    @SuppressWarnings("ResourceType")
    public static final int notification_bg_low_normal = 0x7f0800cc;

    @SuppressWarnings("ResourceType")
    public static final int notification_bg_low_pressed = 0x7f0800cd;

    @SuppressWarnings("ResourceType")
    public static final int notification_bg_normal = 0x7f0800ce;

    @SuppressWarnings("ResourceType")
    public static final int notification_bg_normal_pressed = 0x7f0800cf;

    @SuppressWarnings("ResourceType")
    public static final int notification_icon_background = 0x7f0800d0;

    @SuppressWarnings("ResourceType")
    public static final int notification_template_icon_bg = 0x7f0800d1;

    @SuppressWarnings("ResourceType")
    public static final int notification_template_icon_low_bg = 0x7f0800d2;

    @SuppressWarnings("ResourceType")
    public static final int notification_tile_bg = 0x7f0800d3;

    @SuppressWarnings("ResourceType")
    public static final int notify_panel_notification_icon_bg = 0x7f0800d4;
  }

  /** Wrapper for the generated dimen constants in the androidx support libraries. */
  public static final class dimen {
    private dimen() {}

    @SuppressWarnings("ResourceType")
    public static final int compat_button_inset_horizontal_material = 0x7f070058;

    @SuppressWarnings("ResourceType")
    public static final int compat_button_inset_vertical_material = 0x7f070059;

    @SuppressWarnings("ResourceType")
    public static final int compat_button_padding_horizontal_material = 0x7f07005a;

    @SuppressWarnings("ResourceType")
    public static final int compat_button_padding_vertical_material = 0x7f07005b;

    @SuppressWarnings("ResourceType")
    public static final int compat_control_corner_material = 0x7f07005c;

    @SuppressWarnings("ResourceType")
    public static final int notification_action_icon_size = 0x7f070134;

    @SuppressWarnings("ResourceType")
    public static final int notification_action_text_size = 0x7f070135;

    @SuppressWarnings("ResourceType")
    public static final int notification_big_circle_margin = 0x7f070136;

    @SuppressWarnings("ResourceType")
    public static final int notification_content_margin_start = 0x7f070137;

    @SuppressWarnings("ResourceType")
    public static final int notification_large_icon_height = 0x7f070138;

    @SuppressWarnings("ResourceType")
    public static final int notification_large_icon_width = 0x7f070139;

    @SuppressWarnings("ResourceType")
    public static final int notification_main_column_padding_top = 0x7f07013a;

    @SuppressWarnings("ResourceType")
    public static final int notification_media_narrow_margin = 0x7f07013b;

    @SuppressWarnings("ResourceType")
    public static final int notification_right_icon_size = 0x7f07013c;

    @SuppressWarnings("ResourceType")
    public static final int notification_right_side_padding_top = 0x7f07013d;

    @SuppressWarnings("ResourceType")
    public static final int notification_small_icon_background_padding = 0x7f07013e;

    @SuppressWarnings("ResourceType")
    public static final int notification_small_icon_size_as_large = 0x7f07013f;

    @SuppressWarnings("ResourceType")
    public static final int notification_subtext_size = 0x7f070140;

    @SuppressWarnings("ResourceType")
    public static final int notification_top_pad = 0x7f070141;

    @SuppressWarnings("ResourceType")
    public static final int notification_top_pad_large_text = 0x7f070142;
  }

  /** Wrapper for the generated color constants in the androidx support libraries. */
  public static final class color {
    private color() {}

    @SuppressWarnings("ResourceType")
    public static final int notification_action_color_filter = 0x7f0600df;

    @SuppressWarnings("ResourceType")
    public static final int notification_icon_bg_color = 0x7f0600e0;

    @SuppressWarnings("ResourceType")
    public static final int ripple_material_light = 0x7f060120;

    @SuppressWarnings("ResourceType")
    public static final int secondary_text_default_material_light = 0x7f060122;
  }

  /** Wrapper for the generated bool constants in the androidx support libraries. */
  public static final class bool {
    private bool() {}

    @SuppressWarnings("ResourceType")
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
  }

  /** Wrapper for the generated attr constants in the androidx support libraries. */
  public static final class attr {
    private attr() {}

    @SuppressWarnings("ResourceType")
    public static final int font = 0x7f040157;

    @SuppressWarnings("ResourceType")
    public static final int fontProviderAuthority = 0x7f040159;

    @SuppressWarnings("ResourceType")
    public static final int fontProviderCerts = 0x7f04015a;

    @SuppressWarnings("ResourceType")
    public static final int fontProviderFetchStrategy = 0x7f04015b;

    @SuppressWarnings("ResourceType")
    public static final int fontProviderFetchTimeout = 0x7f04015c;

    @SuppressWarnings("ResourceType")
    public static final int fontProviderPackage = 0x7f04015d;

    @SuppressWarnings("ResourceType")
    public static final int fontProviderQuery = 0x7f04015e;

    @SuppressWarnings("ResourceType")
    public static final int fontStyle = 0x7f04015f;

    @SuppressWarnings("ResourceType")
    public static final int fontWeight = 0x7f040161;
  }
}
