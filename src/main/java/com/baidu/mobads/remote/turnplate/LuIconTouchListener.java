/*
 * Lets the user drag the floating icon view within fixed bounds, and treats a press that barely
 * moved as a tap that opens a landing page. ACTION_DOWN records the start point. Each ACTION_MOVE
 * shifts the view by the raw-coordinate delta and clamps it. ACTION_UP compares the start and last
 * positions to tell a tap from a drag. All of this state lives in the four raw coordinate fields,
 * so events must arrive in down, move, up order.
 */
package com.baidu.mobads.remote.turnplate;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.Act;
import com.baidu.mobads.remote.util.Logger;

import java.net.URLEncoder;

import org.json.JSONObject;

class LuIconTouchListener implements View.OnTouchListener {
    final LuIconView owner;
    /**
     * Right and bottom clamp limits in pixels, with minTop as the upper limit; LuIconView passes
     * the screen width, screen height and status bar height.
     */
    final int maxRight;
    final int maxBottom;
    final int minTop;
    final int layoutWidth;
    final int layoutHeight;
    final Context context;

    /**
     * lastRaw* hold the previous event for per-move deltas; downRaw* keep the ACTION_DOWN point
     * for the tap test.
     */
    int lastRawX, lastRawY, downRawX, downRawY;

    LuIconTouchListener(LuIconView owner, int maxRight,
                        int maxBottom, int minTop, int width, int height, Context context) {
        this.owner = owner;
        this.maxRight = maxRight;
        this.maxBottom = maxBottom;
        this.minTop = minTop;
        this.layoutWidth = width;
        this.layoutHeight = height;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastRawX = (int) event.getRawX();
                    this.lastRawY = (int) event.getRawY();
                    this.downRawX = this.lastRawX;
                    this.downRawY = this.lastRawY;
                    // Returning true on down is needed to keep receiving the move and up events of
                    // this gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view itself moves, so view-local
                    // coordinates would shift under the finger.
                    int dx = (int) event.getRawX() - lastRawX;
                    int dy = (int) event.getRawY() - lastRawY;

                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;

                    // moving boundaries
                    if (left < 0) {
                        // Each clamp pins one edge and rebuilds the opposite edge from the view
                        // size, so width and height are kept; e.g. with maxRight 1080 and a 200 px
                        // wide view dragged to right 1150, right becomes 1080 and left 880.
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > this.maxRight) {
                        right = this.maxRight;
                        left = right - v.getWidth();
                    }
                    if (top < this.minTop) {
                        top = this.minTop;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > this.maxBottom) {
                        bottom = this.maxBottom;
                        top = bottom - v.getHeight();
                    }

                    // A fresh params object carries none of the alignment rules LuIconView set, so
                    // from here on the view is placed only by its left and top margins.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            layoutWidth, layoutHeight);
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;

                    v.setLayoutParams(layoutParams);

                    // Updated after the move so the next delta is relative to this event, not to
                    // the press point.
                    this.lastRawX = (int) event.getRawX();
                    this.lastRawY = (int) event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A tap is a gesture whose last recorded move stayed under 15 px on both axes
                    // from the press point; lastRaw is only updated on down and move, so the up
                    // position itself is not compared.
                    if (Math.abs(downRawX - lastRawX) < 15
                            && Math.abs(downRawY - lastRawY) < 15) {
                        if (this.owner.currentText != null && this.owner.urlTemplate != null && !this.owner.urlTemplate.equals("")) {
                            // The word is URL-encoded as UTF-8 and replaces every ###### in the
                            // template.
                            String url = this.owner.urlTemplate.replace("######", URLEncoder.encode(this.owner.currentText, "utf-8"));
                            JSONObject data = new JSONObject();
                            data.put("url", url);
                            data.put("act", Act.LP.getValue());
                            TurnplateDialog.startLandingPage(this.context, data.toString());
                            // The click is reported after the page is started; an exception from
                            // either call is caught below and only logged.
                            TurnplateIcon.getInstance(null).sendData(
                                    TurnplateIcon.TYPE_ICON_CLICK, -1, 0, 0, "lu_icon", "");
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
        // Down and move return true above; up and any caught exception fall through to false.
        return false;
    }
}
