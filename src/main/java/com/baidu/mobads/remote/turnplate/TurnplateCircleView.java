/*
 * Draws a wheel of ad icons around a center point, lets the user spin it by dragging and pick an
 * icon by tapping. The constructor first makes one icon bitmap per ad in ads order. It then builds
 * one Slot per ad with a starting angle and works out each slot's x/y on the circle; initItems
 * reads iconBitmaps by index, so this order matters. During a drag, dispatchTouchEvent turns the
 * change in the finger's angle around the center into a rotation of every slot, recomputes
 * positions and redraws. A press that moves less than 10 px counts as a tap, which finds the slot
 * under the finger and reports it to the listener.
 */
package com.baidu.mobads.remote.turnplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.remote.turnplate.TurnplateIcon.Ad;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TurnplateCircleView extends View implements View.OnTouchListener {
    int lastRawX, lastRawY, downRawX, downRawY;
    /**
     * Ads in display order; an index here matches the same index in iconBitmaps and items.
     */
    List<TurnplateIcon.Ad> ads;
    private List<Slot> items;
    private OnTurnplateListener listener;
    private Paint textPaint = new Paint();
    /**
     * Filled by loadIcons with one bitmap per ad, either the decoded icon or a placeholder.
     */
    private List<Bitmap> iconBitmaps = new ArrayList<Bitmap>();
    private int itemCount = 0;

    private int centerX = 0;
    private int centerY = 0;
    private int radius = 0;
    /**
     * Degrees between neighbouring slots, chosen in initItems.
     */
    private int angleStep;

    /**
     * Finger angle from the previous move in degrees; 0 means no previous sample, so the first
     * move of a drag rotates nothing.
     */
    private int lastAngle = 0;
    float density;
    int textSize = 0;
    int statusTextSize = 0;
    Bitmap downloadIcon;
    Bitmap unreadIcon;
    /**
     * When true, slots are laid out from the mirrored side going counter-clockwise, unless type is
     * "ysld".
     */
    boolean reversed = false;
    String type;

    public TurnplateCircleView(Context context, int x, int y, int r,
                               List<TurnplateIcon.Ad> _ads, float density, boolean reversed, String type) {
        super(context);
        this.ads = _ads;
        this.itemCount = ads.size();
        this.centerX = x;
        this.centerY = y;
        this.radius = r;
        this.density = density;
        this.textSize = (int) (12 * this.density); // 文字大小
        this.statusTextSize = (int) (10 * this.density); // 状态标签文字大小
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(textSize);
        this.reversed = reversed;
        // Badges are scaled to a sixth and an eighth of the radius before loadIcons, which draws
        // downloadIcon into the icons it builds.
        this.downloadIcon = scaleBitmap(ConfigHelper.decodeBitmap(ConfigHelper.getResource("download_icon2_png"), false), this.radius / 6);
        this.unreadIcon = scaleBitmap(ConfigHelper.decodeBitmap(ConfigHelper.getResource("noread_png"), false), this.radius / 8);
        this.type = type;
        // loadIcons must run before initItems, which reads iconBitmaps by ad index.
        loadIcons();
        initItems();
        layoutItems();
    }

    public interface OnTurnplateListener {
        void onPointTouch(Slot item);
    }

    /**
     * Per-ad wheel position and draw state; angle is in degrees, with 0 pointing right and
     * positive angles turning clockwise on screen because y grows downward.
     */
    class Slot {
        int index; // 显示的广告序号
        Bitmap icon;
        String label;
        int angle; // 角度
        float x, y, midX, midY; // 图标坐标 和 图标到中心点的中点，暂时没用
        boolean pressed; // 标记点是否被按下了
        boolean highlighted = false; // 是否显示未读标记
    }

    /**
     * 根据运动轨迹做转盘旋转
     */
    private void rotateItems(float x, float y) {
        // Adds the same delta to every slot so their spacing never changes, then wraps once; e.g.
        // 350 + 20 becomes 10, and -5 becomes 355.
        int da = computeAngleDelta(x, y);
        for (int i = 0; i < itemCount; i++) {
            items.get(i).angle += da;
            if (items.get(i).angle > 360)
                items.get(i).angle -= 360;
            else if (items.get(i).angle < 0)
                items.get(i).angle += 360;
        }
    }

    private void handleTap(MotionEvent event) {
        // Marks the slot under the finger as pressed, if any, then notifies the listener with it.
        markTouched(event.getX(), event.getY());
        for (Slot item : items) {
            if (item.pressed) {
                listener.onPointTouch(item);
                break;
            }
        }
    }

    /**
     * 根据手指滑动的方向和位移，计算转盘的转动角度
     */
    private int computeAngleDelta(float x, float y) {
        int angle = 0;
        int delta = 0;
        // Distance of the finger from the center, used to normalise the x offset for acos.
        float radius = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
        // acos gives 0 to 180 degrees from the positive x axis, and flipping the sign above the
        // center widens this to -180..180; e.g. a point straight above gives -90.
        angle = (int) (Math.acos((x - centerX) / radius) * 180 / Math.PI);
        if (y < centerY) {
            angle = -angle;
        }
        if (lastAngle != 0) {
            // Crossing the left side jumps from 179 to -179, a delta of -358, which the wrap in
            // rotateItems turns into the same result as +2; e.g. 100 - 358 = -258, then +360 =
            // 102.
            delta = angle - lastAngle;
        }
        lastAngle = angle;
        return delta;
    }

    private void initItems() {
        items = new ArrayList<Slot>();
        // By default slots start at -67 degrees, above and right of center, and step 45 degrees
        // clockwise, e.g. -67, -22, 23, 68 for four ads; reversed starts at 247 and steps -45,
        // mirroring that across the vertical axis.
        int baseAngle = -67;
        angleStep = 45;
        if (this.type.equals("ysld")) {
            baseAngle = -60; // 第一个的偏角
            angleStep = 60; // 每个分别间隔
        } else if (this.reversed) {
            baseAngle = 247;
            angleStep = -45; // 相对逆时针
        }
        for (int i = 0; i < itemCount; i++) {
            Slot slot = new Slot();
            slot.angle = baseAngle;
            baseAngle += angleStep;

            slot.icon = iconBitmaps.get(i);
            slot.index = i;
            slot.label = ads.get(i).title;
            // Ads in STATE_UNINSTALLED or STATE_INSTALLED are drawn with the unread badge.
            if (Ad.STATE_UNINSTALLED == ads.get(i).state || Ad.STATE_INSTALLED == ads.get(i).state) {
                slot.highlighted = true;
            }
            items.add(slot);
        }
    }

    private void layoutItems() {
        for (int i = 0; i < itemCount; i++) {
            Slot curr = items.get(i);
            // Converts polar to screen coordinates; e.g. angle 90 on radius 100 places the slot
            // 100 px below the center.
            curr.x = centerX + (float) (radius * Math.cos(curr.angle * Math.PI / 180));
            curr.y = centerY + (float) (radius * Math.sin(curr.angle * Math.PI / 180));
            curr.midX = centerX + (curr.x - centerX) / 2;
            curr.midY = centerY + (curr.y - centerY) / 2;
        }
    }

    private void markTouched(float x, float y) {
        float dx;
        float dy;
        float dis;
        for (Slot item : items) {
            dx = x - item.x;
            dy = y - item.y;
            dis = (float) Math.sqrt(dx * dx + dy * dy);
            // A hit is a touch within 31 px of an icon center, not scaled by density; the loop
            // stops at the first hit, so slots after it keep their previous pressed value.
            if (dis < 31) {
                item.pressed = true;
                break;
            } else {
                item.pressed = false;
            }
        }
    }

    /**
     * 调整图标大小
     */
    public Bitmap scaleBitmap(Bitmap icon, int size) {
        // Stretches the whole source into a size x size square, ignoring its aspect ratio.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        canvas.drawBitmap(icon, src, rect, paint);
        return output;
    }

    public void loadIcons() {
        Bitmap icon;
        for (int i = 0; i < ads.size(); i++) {
            TurnplateIcon.Ad currAd = ads.get(i);
            Logger.log("Turnplate.loadIcons: iconPath=", currAd.iconPath);
            // decodeFile returns null for a missing or undecodable file, which selects the
            // placeholder branch.
            icon = BitmapFactory.decodeFile(currAd.iconPath);
            if (icon != null) {
                createRoundedIcon(icon, currAd.state);
            } else {
                // 当找不到图标时，直接生成状态图标
                createStatusIcon(currAd.state);
                //文件读取失败的情况下，把广告对应的文件删除掉
                try {
                    // Deletion errors are ignored; the placeholder is already added, so there is
                    // still one bitmap per ad.
                    File iconFile = new File(currAd.iconPath);
                    if (iconFile.exists()) {
                        iconFile.delete();
                    }
                } catch (Exception ex) {}
            }
        }
    }

    public void createStatusIcon(int status) {
        // Icons are squares half the wheel radius wide, with corners rounded by a sixth of that
        // size.
        int size = (int) (this.radius * 0.5);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final Rect src = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);
        final float roundPx = size / 6;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (status == Ad.STATE_UNDOWNLOAD) {
            // The download badge starts two thirds of the way in on both axes, e.g. at 50,50 in a
            // 75 px icon.
            canvas.drawBitmap(downloadIcon, size * 2 / 3, size * 2 / 3, null);
        } else if (Ad.STATE_UNINSTALLED == status || Ad.STATE_INSTALLED == status) {
            // A translucent blue strip covers the bottom third under a centred white label;
            // STATE_UNINSTALLED gets the install text, the other state the open text.
            Bitmap tb = Bitmap.createBitmap(size, size / 3, Bitmap.Config.ARGB_8888);
            Rect tr = new Rect(0, 0, size, size / 3);
            RectF trf = new RectF(tr);
            final Canvas tc = new Canvas(tb);
            final Paint tp = new Paint();
            tp.setARGB(205, 35, 87, 154);
            tc.drawRoundRect(trf, size / 18, size / 18, tp);
            canvas.drawBitmap(tb, 0, size * 2 / 3 + 1, null);
            Paint textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(this.statusTextSize);
            String tip = Ad.STATE_UNINSTALLED == status ? "点击安装" : "点击打开";
            // Baseline is the strip's middle plus half the text size, which roughly centres the
            // label vertically; e.g. size 75 and text size 20 give 62 + 10 = 72.
            canvas.drawText(tip, size / 2, size * 5 / 6 + this.statusTextSize / 2, textPaint);
        }
        iconBitmaps.add(output);
    }

    void drawItem(Canvas canvas, Bitmap icon, float x, float y, int index, String label, boolean highlighted) {
        canvas.drawPoint(x, y, textPaint);
        canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, null);
        // draw text label
        if (label.length() > 5) label = label.substring(0, 5);
        // Labels are cut to five characters before this and drawn centred, one text size below the
        // icon's bottom edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        canvas.drawText(label, x, y + icon.getHeight() / 2 + this.textSize, textPaint);

        // unread badge
        if (highlighted)
            canvas.drawBitmap(this.unreadIcon, x + icon.getHeight() * 3 / 8, y - icon.getHeight() * 5 / 8, null);
    }

    public void setListener(OnTurnplateListener listener) {
        this.listener = listener;
    }

    public void createRoundedIcon(Bitmap bitmap, int status) {
        // Same layout as createStatusIcon, but the ad's own bitmap fills the rounded square before
        // the state overlay.
        int size = (int) (this.radius * 0.5);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = size / 6;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN the ad bitmap is kept only inside the rounded square just drawn, which gives
        // the icon its rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);

        // Overlays use a null paint, so they are drawn over the icon without that clipping.
        if (status == Ad.STATE_UNDOWNLOAD) {
            canvas.drawBitmap(downloadIcon, size * 2 / 3, size * 2 / 3, null);
        } else if (Ad.STATE_UNINSTALLED == status || Ad.STATE_INSTALLED == status) {
            Bitmap tb = Bitmap.createBitmap(size, size / 3, Bitmap.Config.ARGB_8888);
            Rect tr = new Rect(0, 0, size, size / 3);
            RectF trf = new RectF(tr);
            final Canvas tc = new Canvas(tb);
            final Paint tp = new Paint();
            tp.setARGB(205, 35, 87, 154);
            tc.drawRoundRect(trf, size / 18, size / 18, tp);
            canvas.drawBitmap(tb, 0, size * 2 / 3 + 1, null);
            Paint textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(this.statusTextSize);
            String tip = Ad.STATE_UNINSTALLED == status ? "点击安装" : "点击打开";
            canvas.drawText(tip, size / 2, size * 5 / 6 + this.statusTextSize / 2, textPaint);
        }

        iconBitmaps.add(output);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture is handled here and true is returned for every event, so touches stop at
        // this view without going through onTouchEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastRawX = (int) event.getRawX();
                this.lastRawY = (int) event.getRawY();
                this.downRawX = this.lastRawX;
                this.downRawY = this.lastRawY;
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = false;
                // Rotation uses view-local coordinates to match centerX and centerY, while the raw
                // fields only feed the tap test.
                rotateItems(event.getX(), event.getY());
                layoutItems();
                invalidate();

                this.lastRawX = (int) event.getRawX();
                this.lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is told apart from a drag by less than 10 px of movement on both axes
                // between the press and the last move.
                if (Math.abs(downRawX - lastRawX) < 10 && Math.abs(downRawY - lastRawY) < 10) {
                    handleTap(event);
                    dragging = false;
                }
                // Resetting lastAngle makes the next drag start from a fresh sample instead of
                // jumping from the old finger angle.
                lastAngle = 0;
                invalidate();
                break;
        }
        return true;
    }

    boolean dragging = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Slots are drawn in list order, so later ads paint over earlier ones where they overlap.
        for (int i = 0; i < itemCount; i++) {
            drawItem(canvas, items.get(i).icon, items.get(i).x, items.get(i).y, items.get(i).index, items.get(i).label, items.get(i).highlighted);
        }
    }
}
