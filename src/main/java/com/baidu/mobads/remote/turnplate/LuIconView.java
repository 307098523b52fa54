/*
 * Builds a rounded, semi-transparent floating bar holding a search image and a line of text,
 * attaches it to a parent at a screen position, and rotates a list of words through the text. A
 * Timer fires WordRotateTask every 15 seconds after a 1 second delay, and that task posts
 * WordRotateRunnable to the handler so setText runs on the thread that built the view. Views are
 * kept in a static map keyed by the context's toString, and detaching cancels the timer and
 * removes that entry. configure must supply words and a URL template before rotation or taps have
 * any effect.
 */
package com.baidu.mobads.remote.turnplate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.util.HashMap;
import java.util.Timer;

class LuIconView extends RelativeLayout {
    /**
     * One view per context string; registering a second view under the same key replaces the first
     * in the map.
     */
    private static HashMap<String, LuIconView> instances = new HashMap<String, LuIconView>();
    boolean vertical = false;
    /**
     * Last word shown, unformatted; the touch listener puts it into the landing-page URL.
     */
    String currentText = "";
    Timer timer;
    String urlTemplate;
    String[] words;
    /**
     * Index of the next word to show; WordRotateRunnable wraps it to 0 when it reaches the end of
     * words.
     */
    int wordIndex = 0;
    Animation animation;
    Handler handler;
    TextView textView;
    public LuIconView(Context context, int width, int height,
                      DisplayMetrics dm, int position, ViewGroup parent, int statusBarHeight) {
        super(context);
        float density = dm.density;
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        // Created in the constructor, so it posts to the looper of the thread that builds the
        // view.
        handler = new Handler();
        timer = new Timer();
        // The timer starts before configure can run; until words is set, WordRotateTask skips each
        // tick.
        timer.schedule(new WordRotateTask(this), 1000, 15000); // 每15秒
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xcf646464, 0xcf5a5a5a});
        gd.setCornerRadius((int) (8 * density));
        // Slides the text in from the view's full width to its resting place on each setText.
        animation = new TranslateAnimation(width, 0, 0, 0);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator(1));
        this.setBackgroundDrawable(gd);
        ImageView luIcon = new ImageView(context);
        textView = new TextView(context);
        // Text size is half the shorter side in pixels, divided by density for setTextSize; e.g. a
        // 400x80 bar at density 2 gives 40 px, passed as 20.
        float textSize = height > width ? width * 0.5f : height * 0.5f;
        textView.setTextSize(textSize / density);
        luIcon.setImageDrawable(new BitmapDrawable(ConfigHelper.decodeBitmap(ConfigHelper.getResource("lu_search.png"), false)));
        // A fixed id lets the text's LEFT_OF or ABOVE rule refer to the image.
        luIcon.setId(21);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 搜索图片放最右边
        int rightSize = height > width ? width / 2 : height / 2;
        // The search image is a square half the shorter side long, e.g. 40 px for a 400x80 bar.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(rightSize, rightSize);
        textView.setTextColor(Color.WHITE);
        textView.setText("");
        textView.setGravity(Gravity.CENTER);
        // A bar wider than tall puts single-line text left of the image; otherwise the image sits
        // at the bottom and the text is stacked above it, one character per line.
        if (width > height) {
            // horizontal
            textView.setSingleLine();
            lp1.addRule(RelativeLayout.CENTER_VERTICAL);
            lp1.leftMargin = (int) (3 * density);
            lp1.addRule(RelativeLayout.LEFT_OF, luIcon.getId());
            lp2.rightMargin = height / 8; // 图片右间距1/8个height
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // vertical
            textView.setEms(1);
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp1.topMargin = (int) (2 * density);
            lp1.addRule(RelativeLayout.ABOVE, luIcon.getId());
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp2.bottomMargin = width / 8;
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Tells setText to put each character on its own line.
            vertical = true;
        }
        this.addView(luIcon, lp2);
        this.addView(textView, lp1);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, height);

        // 根据位置设定布局
        if (position > 100) {
            // Positions above 100 mean the right edge, and the remainder is the vertical
            // percentage; e.g. 130 aligns right with topMargin at 30% of screen height, while 30
            // aligns left at the same height.
            position = position % 100;
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        rp.topMargin = screenH * position / 100;
        // Drag limits are the screen size and the status bar height, not the parent's bounds.
        LuIconTouchListener onTouchLu = new LuIconTouchListener(this, screenW, screenH, statusBarHeight, width, height, context);
        this.setOnTouchListener(onTouchLu);
        parent.addView(this, rp);
        // The key must match the getContext().toString() used in onDetachedFromWindow, or the
        // entry is not removed.
        LuIconView.registerView(context.toString(), this);
    }

    public static void registerView(String key, LuIconView view) {
        LuIconView.instances.put(key, view);
    }

    public static boolean isRegistered(String key) {
        return LuIconView.instances.containsKey(key);
    }

    public static LuIconView lookupView(String key) {
        return instances.get(key);
    }

    public static void unregisterView(String key) {
        LuIconView.instances.remove(key);
    }

    final void setText(String text) {
        Logger.log("luicon", "setText:[" + text + "]");
        if (this.textView != null && text != null) {
            String shown = text;
            // Replacing the empty regex adds a newline before each character and after the last,
            // and trim drops the outer ones, so "ab" becomes "a\nb".
            if (this.vertical) {
                // insert a line break between every character
                shown = text.replaceAll("", "\n").trim();
            }
            Logger.log("luicon", "setText trim:[" + shown + "]");
            this.textView.startAnimation(animation);
            this.textView.setText(shown);
            // Stores the raw text, not the line-broken form, so the URL built on tap uses the word
            // itself.
            this.currentText = text;
        }
    }

    public void configure(String wordList, String urlUnitTemplate) {
        if (wordList == null || wordList.equals("")) return;
        if (urlUnitTemplate == null || urlUnitTemplate.equals("")) return;
        // Words are split on semicolons; an empty entry between two semicolons stays in the list
        // as an empty word.
        this.words = wordList.split(";");
        if (this.words == null) this.words = new String[0];
        // Both values are stored only when both arguments are non-empty, so bad input leaves the
        // earlier configuration in place.
        this.urlTemplate = urlUnitTemplate;
    }

    @Override
    protected void onDetachedFromWindow() {
        try { // clear: stop timer and free context from hashmap
            // A cancelled Timer cannot be rescheduled, so a view reattached later no longer
            // rotates words.
            if (this.timer != null) this.timer.cancel();
            String key = this.getContext().toString();
            if (LuIconView.isRegistered(key)) {
                LuIconView.unregisterView(key);
            }
        } catch (Exception ex) {
        }
        super.onDetachedFromWindow();
    }
}
