package com.obvinia.hxz;

/**
 * Attribute IDs use type 0x01. Each one identifies a custom XML attribute that styleable arrays
 * and themes look up by this exact int. Entries are listed by name, not by ID, so the order of
 * values here has no meaning.
 */
public final class R$attr {
    /**
     * IDs are assigned in the order the attributes are declared, not by name. That is why
     * 0x7f01001f sits first here while 0x7f010000 appears much further down.
     */
    public static final int centered=0x7f01001f;
    public static final int channel_topic_abstract_background=0x7f010066;
    public static final int channel_viewpager_indicator_background=0x7f010065;
    public static final int default_image=0x7f010029;
    public static final int fillColor=0x7f010024;
    public static final int gapWidth=0x7f01006a;
    public static final int group_action_search=0x7f01005d;
    public static final int group_action_search_background=0x7f01005e;
    public static final int group_associate_text_color=0x7f010031;
    public static final int group_background=0x7f01002a;
    public static final int group_button_selector=0x7f01004e;
    public static final int group_button_text_color=0x7f010033;
    public static final int group_comment_background=0x7f010047;
    public static final int group_comment_background_color=0x7f010048;
    public static final int group_comment_divider=0x7f010037;
    public static final int group_comment_footer=0x7f010032;
    public static final int group_comment_header=0x7f010059;
    public static final int group_comment_header_divider=0x7f01005a;
    public static final int group_content_background=0x7f01002b;
    public static final int group_content_edit=0x7f01005c;
    public static final int group_content_remove_selector=0x7f01005f;
    public static final int group_desc_arrow=0x7f01003c;
    public static final int group_divider_color=0x7f01002d;
    public static final int group_divider_line=0x7f010038;
    public static final int group_empty_text_color=0x7f01003e;
    public static final int group_footerbar_background=0x7f010034;
    public static final int group_frl_change_page_selector=0x7f010046;
    public static final int group_goto_douban=0x7f01005b;
    public static final int group_goto_group_selector=0x7f010039;
    public static final int group_grid_background=0x7f01002c;
    public static final int group_grid_selector=0x7f01004b;
    public static final int group_grid_selector_right_open=0x7f01004c;
    public static final int group_group_des_selector=0x7f010042;
    public static final int group_group_header_selector=0x7f010045;
    public static final int group_group_title_desc_divider=0x7f010040;
    public static final int group_img_cancel=0x7f010053;
    public static final int group_img_has_photo=0x7f01003a;
    public static final int group_img_line=0x7f010057;
    public static final int group_img_no_content=0x7f01003b;
    public static final int group_img_seekbar_thumb=0x7f010058;
    public static final int group_img_send=0x7f010054;
    public static final int group_img_shadow=0x7f010041;
    public static final int group_img_show_footerbar=0x7f010056;
    public static final int group_img_splash=0x7f010055;
    public static final int group_listview_selector=0x7f010043;
    public static final int group_ll_border=0x7f010036;
    public static final int group_mail_date_color=0x7f010060;
    public static final int group_mute=0x7f010044;
    public static final int group_receive_mail_content_color=0x7f010064;
    public static final int group_receive_mail_selector=0x7f010062;
    public static final int group_seekbar_bg=0x7f010052;
    public static final int group_seekbar_button_left_selector=0x7f010050;
    public static final int group_seekbar_button_right_selector=0x7f010051;
    public static final int group_seekbar_thumb_selector=0x7f01004f;
    public static final int group_send_mail_content_color=0x7f010063;
    public static final int group_send_mail_selector=0x7f010061;
    public static final int group_slide_menu_selector=0x7f01004a;
    public static final int group_spinner_text_color=0x7f010030;
    public static final int group_tab_act_background=0x7f01002e;
    public static final int group_tab_indicator_selector=0x7f01004d;
    public static final int group_tab_selector=0x7f010049;
    public static final int group_text_color=0x7f01002f;
    public static final int group_title_bar_divider=0x7f01003d;
    public static final int group_topic_ref_comment_divider=0x7f01003f;
    public static final int group_topic_title_divider=0x7f010035;
    public static final int lineWidth=0x7f010069;
    /**
     * The md attributes form one contiguous block, 0x7f010013 to 0x7f01001e, counting
     * menuDrawerStyle. Code that reads them through an obtained styled-attributes array depends on
     * the matching styleable index order, not on these raw values.
     */
    public static final int mdActiveIndicator=0x7f010017;
    public static final int mdAllowIndicatorAnimation=0x7f01001d;
    public static final int mdContentBackground=0x7f010014;
    public static final int mdDropShadow=0x7f01001b;
    public static final int mdDropShadowColor=0x7f01001a;
    public static final int mdDropShadowEnabled=0x7f010018;
    public static final int mdDropShadowSize=0x7f010019;
    public static final int mdMaxAnimationDuration=0x7f01001e;
    public static final int mdMenuBackground=0x7f010015;
    public static final int mdMenuSize=0x7f010016;
    public static final int mdTouchBezelSize=0x7f01001c;
    public static final int menuDrawerStyle=0x7f010013;
    public static final int pageColor=0x7f010025;
    public static final int profile_column_selector=0x7f010068;
    public static final int profile_link_selector=0x7f010067;
    /**
     * The ptr attributes take the lowest IDs, 0x7f010000 to 0x7f010012, because they were declared
     * first. Adding an attribute anywhere earlier in the resources shifts every later ID in this
     * class.
     */
    public static final int ptrAdapterViewBackground=0x7f010010;
    public static final int ptrAnimationStyle=0x7f01000c;
    public static final int ptrDrawable=0x7f010006;
    public static final int ptrDrawableBottom=0x7f010012;
    public static final int ptrDrawableEnd=0x7f010008;
    public static final int ptrDrawableStart=0x7f010007;
    public static final int ptrDrawableTop=0x7f010011;
    public static final int ptrHeaderBackground=0x7f010001;
    public static final int ptrHeaderSubTextColor=0x7f010003;
    public static final int ptrHeaderTextAppearance=0x7f01000a;
    public static final int ptrHeaderTextColor=0x7f010002;
    public static final int ptrListViewExtrasEnabled=0x7f01000e;
    public static final int ptrMode=0x7f010004;
    public static final int ptrOverScroll=0x7f010009;
    public static final int ptrRefreshableViewBackground=0x7f010000;
    public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
    public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
    public static final int ptrShowIndicator=0x7f010005;
    public static final int ptrSubHeaderTextAppearance=0x7f01000b;
    public static final int radius=0x7f010026;
    public static final int selectedColor=0x7f010020;
    public static final int snap=0x7f010027;
    public static final int stretch=0x7f010023;
    public static final int strokeColor=0x7f010028;
    public static final int strokeWidth=0x7f010021;
    public static final int unselectedColor=0x7f010022;
    /**
     * The vpi style attributes end the block at 0x7f010070, which makes 113 attribute entries
     * (0x00 to 0x70). Note that Title (0x6e) comes before Tab (0x6f) by ID even though the names
     * sort the other way.
     */
    public static final int vpiCirclePageIndicatorStyle=0x7f01006b;
    public static final int vpiIconPageIndicatorStyle=0x7f01006c;
    public static final int vpiLinePageIndicatorStyle=0x7f01006d;
    public static final int vpiTabPageIndicatorStyle=0x7f01006f;
    public static final int vpiTitlePageIndicatorStyle=0x7f01006e;
    public static final int vpiUnderlinePageIndicatorStyle=0x7f010070;
}
