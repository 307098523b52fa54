package com.obvinia.hxz;

/**
 * Generated anim resource IDs follow the Android 0xPPTTEEEE layout. Package 0x7f is the app, type
 * 0x04 is anim, and the low half is the entry index. These values are regenerated at build time,
 * so never edit them by hand.
 */
public final class R$anim {
    public static final int slide_in_from_bottom=0x7f040000;
    public static final int slide_in_from_top=0x7f040001;
    public static final int slide_out_to_bottom=0x7f040002;
    public static final int slide_out_to_top=0x7f040003;
    /**
     * These four entries continue the same 0x04 type block after the slide animations (indices 4
     * to 7), so they count as app resources like the rest.
     */
    public static final int umeng_fb_slide_in_from_left=0x7f040004;
    public static final int umeng_fb_slide_in_from_right=0x7f040005;
    public static final int umeng_fb_slide_out_from_left=0x7f040006;
    public static final int umeng_fb_slide_out_from_right=0x7f040007;
}
