package com.obvinia.hxz;

/**
 * Dimension IDs use type 0x06. Each one resolves to a size in the current density's units when it
 * is read through Resources, so the same ID can give different pixel values on different devices.
 */
public final class R$dimen {
    /**
     * The abs dimensions run from 0x07 to 0x13. They follow the seven entries at 0x00 to 0x06 that
     * were declared ahead of them.
     */
    public static final int abs__action_bar_default_height=0x7f060007;
    public static final int abs__action_bar_icon_vertical_padding=0x7f060008;
    public static final int abs__action_bar_subtitle_bottom_margin=0x7f060009;
    public static final int abs__action_bar_subtitle_text_size=0x7f06000a;
    public static final int abs__action_bar_subtitle_top_margin=0x7f06000b;
    public static final int abs__action_bar_title_text_size=0x7f06000c;
    public static final int abs__action_button_min_width=0x7f06000d;
    public static final int abs__config_prefDialogWidth=0x7f06000e;
    public static final int abs__dropdownitem_icon_width=0x7f06000f;
    public static final int abs__dropdownitem_text_padding_left=0x7f060010;
    public static final int abs__dropdownitem_text_padding_right=0x7f060011;
    public static final int abs__search_view_preferred_width=0x7f060012;
    public static final int abs__search_view_text_min_width=0x7f060013;
    /**
     * These two margins take 0x05 and 0x06, so they were declared before the abs group even though
     * they appear later by name.
     */
    public static final int activity_horizontal_margin=0x7f060005;
    public static final int activity_vertical_margin=0x7f060006;
    public static final int album_edit_desc_height=0x7f060014;
    public static final int attach_iamge_max_height=0x7f060015;
    public static final int attach_thubm_width=0x7f060016;
    public static final int attach_thumb_height=0x7f060017;
    public static final int avatar_circle=0x7f060018;
    public static final int avatar_large=0x7f060019;
    public static final int avatar_median=0x7f06001a;
    public static final int avatar_small=0x7f06001b;
    public static final int bar_height=0x7f06001c;
    public static final int card_action_minwidth=0x7f06001d;
    public static final int card_divider_height=0x7f06001e;
    public static final int card_source_minheight=0x7f06001f;
    public static final int channel_page_height=0x7f060020;
    public static final int channel_page_width=0x7f060021;
    public static final int channel_title_size=0x7f060022;
    public static final int default_circle_indicator_radius=0x7f060023;
    public static final int default_circle_indicator_stroke_width=0x7f060024;
    public static final int default_line_indicator_gap_width=0x7f060025;
    public static final int default_line_indicator_line_width=0x7f060026;
    public static final int default_line_indicator_stroke_width=0x7f060027;
    public static final int default_title_indicator_clip_padding=0x7f060028;
    public static final int default_title_indicator_footer_indicator_height=0x7f060029;
    public static final int default_title_indicator_footer_indicator_underline_padding=0x7f06002a;
    public static final int default_title_indicator_footer_line_height=0x7f06002b;
    public static final int default_title_indicator_footer_padding=0x7f06002c;
    public static final int default_title_indicator_text_size=0x7f06002d;
    public static final int default_title_indicator_title_padding=0x7f06002e;
    public static final int default_title_indicator_top_padding=0x7f06002f;
    public static final int dialog_min_width=0x7f060030;
    public static final int drawer_width=0x7f060031;
    public static final int dummy_padding=0x7f060032;
    public static final int edge_padding=0x7f060033;
    public static final int endless_footer_font_size=0x7f060034;
    public static final int endless_footer_padding=0x7f060035;
    public static final int endless_footer_prefered_height=0x7f060036;
    public static final int font_size_huge=0x7f060037;
    public static final int font_size_large=0x7f060038;
    public static final int font_size_medium=0x7f060039;
    public static final int font_size_micro=0x7f06003a;
    public static final int font_size_small=0x7f06003b;
    public static final int font_size_tiny=0x7f06003c;
    public static final int font_size_xlarge=0x7f06003d;
    public static final int font_size_xxlarge=0x7f06003e;
    public static final int footerbar_height=0x7f06003f;
    public static final int header_footer_internal_padding=0x7f060040;
    /**
     * The header and footer padding entries take 0x03 and 0x04, while the internal padding takes
     * 0x40. Entries that look like one family can come from different declaration points.
     */
    public static final int header_footer_left_right_padding=0x7f060003;
    public static final int header_footer_top_bottom_padding=0x7f060004;
    public static final int hint_y_offset=0x7f060041;
    public static final int icon_mini=0x7f060042;
    public static final int image_spacing=0x7f060043;
    public static final int image_thumb=0x7f060044;
    /**
     * The indicator dimensions hold the three lowest IDs, 0x00 to 0x02, with right padding at
     * 0x00. Code must look them up by field name and never by an assumed offset.
     */
    public static final int indicator_corner_radius=0x7f060001;
    public static final int indicator_internal_padding=0x7f060002;
    public static final int indicator_right_padding=0x7f060000;
    public static final int item=0x7f060045;
    public static final int item_s=0x7f060046;
    public static final int large_margin=0x7f060047;
    public static final int list_item_photo_padding=0x7f060048;
    public static final int loading_bar=0x7f060049;
    public static final int medium_image_size=0x7f06004a;
    public static final int medium_margin=0x7f06004b;
    public static final int medium_padding=0x7f06004c;
    public static final int mpic_maxHeight=0x7f06004d;
    public static final int mpic_padding=0x7f06004e;
    public static final int mpic_width=0x7f06004f;
    public static final int padding_content=0x7f060050;
    public static final int padding_large=0x7f060051;
    public static final int padding_medium=0x7f060052;
    public static final int padding_small=0x7f060053;
    public static final int padding_xlarge=0x7f060054;
    public static final int padding_xxlarge=0x7f060055;
    public static final int photo_large=0x7f060056;
    public static final int photo_small=0x7f060057;
    public static final int photo_small_frame=0x7f060058;
    public static final int photo_thumb=0x7f060059;
    public static final int photo_thumb_frame=0x7f06005a;
    public static final int popup_menu_height=0x7f06005b;
    public static final int prefered_button_height=0x7f06005c;
    public static final int prefered_button_width=0x7f06005d;
    public static final int prefered_height=0x7f06005e;
    public static final int prefered_height_crouton=0x7f06005f;
    public static final int prefered_height_large=0x7f060060;
    public static final int prefered_height_min=0x7f060061;
    public static final int preference_icon_minWidth=0x7f060062;
    public static final int preference_item_padding_inner=0x7f060063;
    public static final int preference_item_padding_side=0x7f060064;
    public static final int preference_widget_width=0x7f060065;
    public static final int primary_text_size=0x7f060066;
    public static final int secondary_text_size=0x7f060067;
    public static final int shadow_width=0x7f060068;
    public static final int slidingmenu_offset=0x7f060069;
    public static final int small_image_size=0x7f06006a;
    public static final int small_margin=0x7f06006b;
    public static final int small_padding=0x7f06006c;
    public static final int status_media_touch_offset=0x7f06006d;
    public static final int tab_width=0x7f06006e;
    public static final int tab_width2=0x7f06006f;
    public static final int tag_height=0x7f060070;
    public static final int tag_width=0x7f060071;
    public static final int tertiary_text_size=0x7f060072;
    public static final int tiny_margin=0x7f060073;
    public static final int tiny_padding=0x7f060074;
    public static final int tips=0x7f060075;
    public static final int tips_s=0x7f060076;
    public static final int title=0x7f060077;
    public static final int title_s=0x7f060078;
    /**
     * This is the highest dimension ID at 0x79, which gives 122 entries (0x00 to 0x79). A new
     * dimension declared earlier in the resources renumbers everything after it.
     */
    public static final int title_text_size=0x7f060079;
}
