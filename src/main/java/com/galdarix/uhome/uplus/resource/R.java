package com.galdarix.uhome.uplus.resource;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0b0025;
        public static final int status_bar_notification_info_overflow = 0x7f0b011b;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0c00ee;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00ef;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c00f0;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00f1;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c00f2;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0c00f3;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00f4;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c00f5;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00f6;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c00f7;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0160;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c0161;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0c0162;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090002;
        public static final int status_bar_notification_info_maxnum = 0x7f090004;
    }

    public static final class id {
        public static final int action0 = 0x7f08000f;
        public static final int action_container = 0x7f080017;
        public static final int action_divider = 0x7f080019;
        public static final int action_image = 0x7f08001a;
        public static final int action_text = 0x7f080020;
        public static final int actions = 0x7f080021;
        public static final int async = 0x7f08002f;
        public static final int blocking = 0x7f080032;
        public static final int bottom = 0x7f080033;
        public static final int cancel_action = 0x7f08003b;
        public static final int chronometer = 0x7f080046;
        public static final int end = 0x7f080056;
        public static final int end_padder = 0x7f080057;
        public static final int forever = 0x7f080063;
        public static final int icon = 0x7f080073;
        public static final int icon_group = 0x7f080074;
        public static final int info = 0x7f080083;
        public static final int italic = 0x7f080087;
        public static final int left = 0x7f0800b5;
        public static final int line1 = 0x7f0800b6;
        public static final int line3 = 0x7f0800b7;
        public static final int media_actions = 0x7f0800c0;
        public static final int none = 0x7f0800d2;
        public static final int normal = 0x7f0800d3;
        public static final int notification_background = 0x7f0800d4;
        public static final int notification_main_column = 0x7f0800d5;
        public static final int notification_main_column_container = 0x7f0800d6;
        public static final int right = 0x7f0800ea;
        public static final int right_icon = 0x7f0800eb;
        public static final int right_side = 0x7f0800ec;
        public static final int start = 0x7f080117;
        public static final int status_bar_latest_event_content = 0x7f08011d;
        public static final int tag_transition_group = 0x7f080123;
        public static final int text = 0x7f080124;
        public static final int text2 = 0x7f080125;
        public static final int time = 0x7f080129;
        public static final int title = 0x7f08012a;
        public static final int top = 0x7f08012e;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0700d6;
        public static final int notification_bg = 0x7f0700d7;
        public static final int notification_bg_low = 0x7f0700d8;
        public static final int notification_bg_low_normal = 0x7f0700d9;
        public static final int notification_bg_low_pressed = 0x7f0700da;
        public static final int notification_bg_normal = 0x7f0700db;
        public static final int notification_bg_normal_pressed = 0x7f0700dc;
        public static final int notification_icon_background = 0x7f0700dd;
        public static final int notification_template_icon_bg = 0x7f0700de;
        public static final int notification_template_icon_low_bg = 0x7f0700df;
        public static final int notification_tile_bg = 0x7f0700e0;
        public static final int notify_panel_notification_icon_bg = 0x7f0700e1;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060060;
        public static final int compat_button_inset_vertical_material = 0x7f060061;
        public static final int compat_button_padding_horizontal_material = 0x7f060062;
        public static final int compat_button_padding_vertical_material = 0x7f060063;
        public static final int compat_control_corner_material = 0x7f060064;
        public static final int notification_action_icon_size = 0x7f060154;
        public static final int notification_action_text_size = 0x7f060155;
        public static final int notification_big_circle_margin = 0x7f060156;
        public static final int notification_content_margin_start = 0x7f060157;
        public static final int notification_large_icon_height = 0x7f060158;
        public static final int notification_large_icon_width = 0x7f060159;
        public static final int notification_main_column_padding_top = 0x7f06015a;
        public static final int notification_media_narrow_margin = 0x7f06015b;
        public static final int notification_right_icon_size = 0x7f06015c;
        public static final int notification_right_side_padding_top = 0x7f06015d;
        public static final int notification_small_icon_background_padding = 0x7f06015e;
        public static final int notification_small_icon_size_as_large = 0x7f06015f;
        public static final int notification_subtext_size = 0x7f060160;
        public static final int notification_top_pad = 0x7f060161;
        public static final int notification_top_pad_large_text = 0x7f060162;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f05005e;
        public static final int notification_icon_bg_color = 0x7f05005f;
        public static final int notification_material_background_media_default_color = 0x7f050060;
        public static final int primary_text_default_material_dark = 0x7f050065;
        public static final int ripple_material_light = 0x7f05006a;
        public static final int secondary_text_default_material_dark = 0x7f05006b;
        public static final int secondary_text_default_material_light = 0x7f05006c;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 0x7f030071;
        public static final int font = 0x7f03009a;
        public static final int fontProviderAuthority = 0x7f03009c;
        public static final int fontProviderCerts = 0x7f03009d;
        public static final int fontProviderFetchStrategy = 0x7f03009e;
        public static final int fontProviderFetchTimeout = 0x7f03009f;
        public static final int fontProviderPackage = 0x7f0300a0;
        public static final int fontProviderQuery = 0x7f0300a1;
        public static final int fontStyle = 0x7f0300a2;
        public static final int fontWeight = 0x7f0300a3;
        public static final int keylines = 0x7f0300b7;
        public static final int layout_anchor = 0x7f0300ba;
        public static final int layout_anchorGravity = 0x7f0300bb;
        public static final int layout_behavior = 0x7f0300bc;
        public static final int layout_dodgeInsetEdges = 0x7f0300c0;
        public static final int layout_insetEdge = 0x7f0300c2;
        public static final int layout_keyline = 0x7f0300c3;
        public static final int statusBarBackground = 0x7f03011f;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {0x7f0300b7, 0x7f03011f};
        public static final int CoordinatorLayout_keylines = 0x00000000;
        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;
        public static final int[] CoordinatorLayout_Layout = {
            0x10100b3, 0x7f0300ba, 0x7f0300bb, 0x7f0300bc,
            0x7f0300c0, 0x7f0300c2, 0x7f0300c3
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000001;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000003;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000006;
        public static final int[] FontFamily = {
            0x7f03009c, 0x7f03009d, 0x7f03009e, 0x7f03009f,
            0x7f0300a0, 0x7f0300a1
        };
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamilyFont = {
            0x1010532, 0x1010533, 0x101053f, 0x7f03009a,
            0x7f0300a2, 0x7f0300a3
        };
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_font = 0x00000003;
        public static final int FontFamilyFont_fontStyle = 0x00000004;
        public static final int FontFamilyFont_fontWeight = 0x00000005;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0a0066;
        public static final int notification_action_tombstone = 0x7f0a0067;
        public static final int notification_media_action = 0x7f0a0068;
        public static final int notification_media_cancel_action = 0x7f0a0069;
        public static final int notification_template_big_media = 0x7f0a006a;
        public static final int notification_template_big_media_custom = 0x7f0a006b;
        public static final int notification_template_big_media_narrow = 0x7f0a006c;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a006d;
        public static final int notification_template_custom_big = 0x7f0a006e;
        public static final int notification_template_icon_group = 0x7f0a006f;
        public static final int notification_template_lines_media = 0x7f0a0070;
        public static final int notification_template_media = 0x7f0a0071;
        public static final int notification_template_media_custom = 0x7f0a0072;
        public static final int notification_template_part_chronometer = 0x7f0a0073;
        public static final int notification_template_part_time = 0x7f0a0074;
    }
}
