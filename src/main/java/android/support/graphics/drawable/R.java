package android.support.graphics.drawable;

public final class R
{
    public static final class attr
    {
        public static final int font = 2130968794;              // android.support.graphics.drawable:attr/font
        public static final int fontProviderAuthority = 2130968797;
        public static final int fontProviderCerts = 2130968798;
        public static final int fontProviderFetchStrategy = 2130968799;
        public static final int fontProviderFetchTimeout = 2130968800;
        public static final int fontProviderPackage = 2130968801;
        public static final int fontProviderQuery = 2130968802;
        public static final int fontStyle = 2130968803;
        public static final int fontWeight = 2130968804;
    }

    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color
    {
        public static final int notification_action_color_filter = 2131099790;  // android.support.graphics.drawable:color/notification_action_color_filter
        public static final int notification_icon_bg_color = 2131099791;  // android.support.graphics.drawable:color/notification_icon_bg_color
        public static final int ripple_material_light = 2131099807;
        public static final int secondary_text_default_material_light = 2131099811;
    }

    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 2131165276;
        public static final int compat_button_inset_vertical_material = 2131165277;
        public static final int compat_button_padding_horizontal_material = 2131165278;
        public static final int compat_button_padding_vertical_material = 2131165279;
        public static final int compat_control_corner_material = 2131165280;
        public static final int notification_action_icon_size = 2131165346;  // android.support.graphics.drawable:dimen/notification_action_icon_size
        public static final int notification_action_text_size = 2131165347;  // android.support.graphics.drawable:dimen/notification_action_text_size
        public static final int notification_big_circle_margin = 2131165348;  // android.support.graphics.drawable:dimen/notification_big_circle_margin
        public static final int notification_content_margin_start = 2131165349;  // android.support.graphics.drawable:dimen/notification_content_margin_start
        public static final int notification_large_icon_height = 2131165350;  // android.support.graphics.drawable:dimen/notification_large_icon_height
        public static final int notification_large_icon_width = 2131165351;  // android.support.graphics.drawable:dimen/notification_large_icon_width
        public static final int notification_main_column_padding_top = 2131165352;  // android.support.graphics.drawable:dimen/notification_main_column_padding_top
        public static final int notification_media_narrow_margin = 2131165353;  // android.support.graphics.drawable:dimen/notification_media_narrow_margin
        public static final int notification_right_icon_size = 2131165354;  // android.support.graphics.drawable:dimen/notification_right_icon_size
        public static final int notification_right_side_padding_top = 2131165355;  // android.support.graphics.drawable:dimen/notification_right_side_padding_top
        public static final int notification_small_icon_background_padding = 2131165356;  // android.support.graphics.drawable:dimen/notification_small_icon_background_padding
        public static final int notification_small_icon_size_as_large = 2131165357;  // android.support.graphics.drawable:dimen/notification_small_icon_size_as_large
        public static final int notification_subtext_size = 2131165358;  // android.support.graphics.drawable:dimen/notification_subtext_size
        public static final int notification_top_pad = 2131165359;  // android.support.graphics.drawable:dimen/notification_top_pad
        public static final int notification_top_pad_large_text = 2131165360;  // android.support.graphics.drawable:dimen/notification_top_pad_large_text
    }

    public static final class drawable
    {
        public static final int notification_action_background = 2131231047;  // android.support.graphics.drawable:drawable/notification_action_background
        public static final int notification_bg = 2131231048;  // android.support.graphics.drawable:drawable/notification_bg
        public static final int notification_bg_low = 2131231049;  // android.support.graphics.drawable:drawable/notification_bg_low
        public static final int notification_bg_low_normal = 2131231050;  // android.support.graphics.drawable:drawable/notification_bg_low_normal
        public static final int notification_bg_low_pressed = 2131231051;  // android.support.graphics.drawable:drawable/notification_bg_low_pressed
        public static final int notification_bg_normal = 2131231052;  // android.support.graphics.drawable:drawable/notification_bg_normal
        public static final int notification_bg_normal_pressed = 2131231053;  // android.support.graphics.drawable:drawable/notification_bg_normal_pressed
        public static final int notification_icon_background = 2131231054;  // android.support.graphics.drawable:drawable/notification_icon_background
        public static final int notification_template_icon_bg = 2131231055;  // android.support.graphics.drawable:drawable/notification_template_icon_bg
        public static final int notification_template_icon_low_bg = 2131231056;  // android.support.graphics.drawable:drawable/notification_template_icon_low_bg
        public static final int notification_tile_bg = 2131231057;  // android.support.graphics.drawable:drawable/notification_tile_bg
        public static final int notify_panel_notification_icon_bg = 2131231058;  // android.support.graphics.drawable:drawable/notify_panel_notification_icon_bg
    }

    public static final class id
    {
        public static final int action_container = 2131296275;  // android.support.graphics.drawable:id/action_container
        public static final int action_divider = 2131296277;  // android.support.graphics.drawable:id/action_divider
        public static final int action_image = 2131296281;  // android.support.graphics.drawable:id/action_image
        public static final int action_text = 2131296298;  // android.support.graphics.drawable:id/action_text
        public static final int actions = 2131296299;  // android.support.graphics.drawable:id/actions
        public static final int async = 2131296314;  // android.support.graphics.drawable:id/async
        public static final int blocking = 2131296331;  // android.support.graphics.drawable:id/blocking
        public static final int chronometer = 2131296373;  // android.support.graphics.drawable:id/chronometer
        public static final int forever = 2131296466;  // android.support.graphics.drawable:id/forever
        public static final int icon = 2131296502;  // android.support.graphics.drawable:id/icon
        public static final int icon_group = 2131296503;  // android.support.graphics.drawable:id/icon_group
        public static final int info = 2131296516;  // android.support.graphics.drawable:id/info
        public static final int italic = 2131296520;  // android.support.graphics.drawable:id/italic
        public static final int line1 = 2131296535;  // android.support.graphics.drawable:id/line1
        public static final int line3 = 2131296536;  // android.support.graphics.drawable:id/line3
        public static final int normal = 2131296608;  // android.support.graphics.drawable:id/normal
        public static final int notification_background = 2131296610;  // android.support.graphics.drawable:id/notification_background
        public static final int notification_main_column = 2131296611;  // android.support.graphics.drawable:id/notification_main_column
        public static final int notification_main_column_container = 2131296612;  // android.support.graphics.drawable:id/notification_main_column_container
        public static final int right_icon = 2131296732;  // android.support.graphics.drawable:id/right_icon
        public static final int right_side = 2131296733;  // android.support.graphics.drawable:id/right_side
        public static final int tag_transition_group = 2131296810;
        public static final int text = 2131296820;  // android.support.graphics.drawable:id/text
        public static final int text2 = 2131296821;  // android.support.graphics.drawable:id/text2
        public static final int time = 2131296834;  // android.support.graphics.drawable:id/time
        public static final int title = 2131296835;  // android.support.graphics.drawable:id/title
    }

    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131361805;  // android.support.graphics.drawable:integer/status_bar_notification_info_maxnum
    }

    public static final class layout
    {
        public static final int notification_action = 2131427461;  // android.support.graphics.drawable:layout/notification_action
        public static final int notification_action_tombstone = 2131427462;  // android.support.graphics.drawable:layout/notification_action_tombstone
        public static final int notification_template_custom_big = 2131427469;  // android.support.graphics.drawable:layout/notification_template_custom_big
        public static final int notification_template_icon_group = 2131427470;  // android.support.graphics.drawable:layout/notification_template_icon_group
        public static final int notification_template_part_chronometer = 2131427474;  // android.support.graphics.drawable:layout/notification_template_part_chronometer
        public static final int notification_template_part_time = 2131427475;  // android.support.graphics.drawable:layout/notification_template_part_time
    }

    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131689968; // android.support.graphics.drawable:string/status_bar_notification_info_overflow
    }

    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131755312; // android.support.graphics.drawable:style/TextAppearance.Compat.Notification
        public static final int TextAppearance_Compat_Notification_Info = 2131755313; // android.support.graphics.drawable:style/TextAppearance.Compat.Notification.Info
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755315; // android.support.graphics.drawable:style/TextAppearance.Compat.Notification.Line2
        public static final int TextAppearance_Compat_Notification_Time = 2131755318; // android.support.graphics.drawable:style/TextAppearance.Compat.Notification.Time
        public static final int TextAppearance_Compat_Notification_Title = 2131755320; // android.support.graphics.drawable:style/TextAppearance.Compat.Notification.Title
        public static final int Widget_Compat_NotificationActionContainer = 2131755440; // android.support.graphics.drawable:style/Widget.Compat.NotificationActionContainer
        public static final int Widget_Compat_NotificationActionText = 2131755441; // android.support.graphics.drawable:style/Widget.Compat.NotificationActionText
    }

    public static final class styleable
    {
        public static final int[] FontFamily = {
                2130968797, 2130968798, 2130968799, 2130968800,
                2130968801, 2130968802
        };
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 2130968794,
                2130968803, 2130968804
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
