package com.galdarix.uhome.updevice.device.compat;

public final class R {

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131427611;
        public static final int app_name = 2131427365;
    }

    public static final class style {

        public static final int Widget_Compat_NotificationActionContainer = 2131493216;
        public static final int Widget_Support_CoordinatorLayout = 2131493218;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493104;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493106;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493109;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493111;
        public static final int TextAppearance_Compat_Notification_Media = 2131493107;
        public static final int TextAppearance_Compat_Notification_Info = 2131493103;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493105;
        public static final int TextAppearance_Compat_Notification_Time = 2131493108;
        public static final int TextAppearance_Compat_Notification_Title = 2131493110;
        public static final int Widget_Compat_NotificationActionText = 2131493217;
        public static final int TextAppearance_Compat_Notification = 2131493102;
    }

    public static final class layout {

        public static final int notification_media_cancel_action = 2131361897;
        public static final int notification_media_action = 2131361896;
        public static final int notification_template_big_media_narrow_custom = 2131361901;
        public static final int notification_template_icon_group = 2131361903;
        public static final int notification_template_custom_big = 2131361902;
        public static final int notification_action_tombstone = 2131361895;
        public static final int notification_template_big_media_custom = 2131361899;
        public static final int notification_template_part_chronometer = 2131361907;
        public static final int notification_template_part_time = 2131361908;
        public static final int notification_template_big_media_narrow = 2131361900;
        public static final int notification_template_lines_media = 2131361904;
        public static final int notification_action = 2131361894;
        public static final int notification_template_big_media = 2131361898;
        public static final int notification_template_media = 2131361905;
        public static final int notification_template_media_custom = 2131361906;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296260;
    }

    public static final class id {

        public static final int top = 2131231022;
        public static final int tag_transition_group = 2131231011;
        public static final int notification_main_column_container = 2131230934;
        public static final int notification_main_column = 2131230933;
        public static final int actions = 2131230753;
        public static final int action_divider = 2131230745;
        public static final int action0 = 2131230735;
        public static final int status_bar_latest_event_content = 2131231005;
        public static final int media_actions = 2131230912;
        public static final int line1 = 2131230902;
        public static final int notification_background = 2131230932;
        public static final int chronometer = 2131230790;
        public static final int right_side = 2131230956;
        public static final int end_padder = 2131230807;
        public static final int line3 = 2131230903;
        public static final int start = 2131230999;
        public static final int icon_group = 2131230836;
        public static final int bottom = 2131230771;
        public static final int end = 2131230806;
        public static final int cancel_action = 2131230779;
        public static final int time = 2131231017;
        public static final int right_icon = 2131230955;
        public static final int right = 2131230954;
        public static final int text2 = 2131231013;
        public static final int action_text = 2131230752;
        public static final int left = 2131230901;
        public static final int action_container = 2131230743;
        public static final int text = 2131231012;
        public static final int title = 2131231018;
        public static final int forever = 2131230819;
        public static final int info = 2131230851;
        public static final int blocking = 2131230770;
        public static final int action_image = 2131230746;
        public static final int async = 2131230767;
        public static final int none = 2131230930;
        public static final int normal = 2131230931;
        public static final int italic = 2131230855;
        public static final int icon = 2131230835;
    }

    public static final class drawable {

        public static final int notification_bg_normal = 2131165403;
        public static final int notification_bg_low = 2131165400;
        public static final int notification_action_background = 2131165398;
        public static final int notification_bg = 2131165399;
        public static final int notification_template_icon_low_bg = 2131165407;
        public static final int notification_icon_background = 2131165405;
        public static final int notification_template_icon_bg = 2131165406;
        public static final int notification_bg_normal_pressed = 2131165404;
        public static final int notification_bg_low_normal = 2131165401;
        public static final int notification_tile_bg = 2131165408;
        public static final int notification_bg_low_pressed = 2131165402;
        public static final int notify_panel_notification_icon_bg = 2131165409;
    }

    public static final class dimen {

        public static final int compat_button_padding_horizontal_material = 2131099746;
        public static final int notification_top_pad_large_text = 2131100002;
        public static final int compat_button_padding_vertical_material = 2131099747;
        public static final int notification_small_icon_size_as_large = 2131099999;
        public static final int compat_control_corner_material = 2131099748;
        public static final int notification_large_icon_height = 2131099992;
        public static final int notification_subtext_size = 2131100000;
        public static final int notification_media_narrow_margin = 2131099995;
        public static final int notification_action_icon_size = 2131099988;
        public static final int notification_right_icon_size = 2131099996;
        public static final int notification_main_column_padding_top = 2131099994;
        public static final int notification_big_circle_margin = 2131099990;
        public static final int notification_small_icon_background_padding = 2131099998;
        public static final int compat_button_inset_vertical_material = 2131099745;
        public static final int notification_action_text_size = 2131099989;
        public static final int notification_top_pad = 2131100001;
        public static final int compat_button_inset_horizontal_material = 2131099744;
        public static final int notification_right_side_padding_top = 2131099997;
        public static final int notification_content_margin_start = 2131099991;
        public static final int notification_large_icon_width = 2131099993;
    }

    public static final class color {

        public static final int notification_icon_bg_color = 2131034207;
        public static final int ripple_material_light = 2131034218;
        public static final int secondary_text_default_material_light = 2131034220;
        public static final int secondary_text_default_material_dark = 2131034219;
        public static final int notification_action_color_filter = 2131034206;
        public static final int notification_material_background_media_default_color = 2131034208;
        public static final int primary_text_default_material_dark = 2131034213;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class attr {

        public static final int coordinatorLayoutStyle = 2130903153;
        public static final int layout_anchorGravity = 2130903227;
        public static final int layout_insetEdge = 2130903234;
        public static final int layout_anchor = 2130903226;
        public static final int font = 2130903194;
        public static final int layout_keyline = 2130903235;
        public static final int layout_behavior = 2130903228;
        public static final int statusBarBackground = 2130903327;
        public static final int fontProviderAuthority = 2130903196;
        public static final int fontProviderQuery = 2130903201;
        public static final int fontProviderCerts = 2130903197;
        public static final int fontWeight = 2130903203;
        public static final int keylines = 2130903223;
        public static final int fontProviderPackage = 2130903200;
        public static final int fontStyle = 2130903202;
        public static final int fontProviderFetchTimeout = 2130903199;
        public static final int fontProviderFetchStrategy = 2130903198;
        public static final int layout_dodgeInsetEdges = 2130903232;
    }

    public static final class styleable {

        public static final int[] CoordinatorLayout = new int[] { 2130903223, 2130903327 };

        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = new int[] { 16842931, 2130903226, 2130903227, 2130903228, 2130903232, 2130903234, 2130903235 };

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = new int[] { 2130903196, 2130903197, 2130903198, 2130903199, 2130903200, 2130903201 };

        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 2130903194, 2130903202, 2130903203 };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
    }
}
