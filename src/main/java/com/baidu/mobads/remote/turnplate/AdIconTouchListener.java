/*
 * Lets the user drag a floating ad icon around the screen, open its menu with a tap, and on
 * release snap it to the nearer side edge. onTouch follows raw screen coordinates from the down
 * event through each move. It clamps the view inside the bounds held by the shared TurnplateIcon.
 * On up it compares the down point with the last move point to tell a tap from a drag. The
 * IconSlot records which side the icon snapped to, and its background switches between a moving
 * image and an edge-facing image unless the slot has its own resource id.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.turnplate.TurnplateIcon.IconSlot;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

class AdIconTouchListener implements View.OnTouchListener {

  final TurnplateIcon icon;
  final Activity activity;
  final IconSlot item;
  final int width;
  final int height;

  AdIconTouchListener(TurnplateIcon icon, IconSlot item, Activity activity, int width,
      int height) {
    this.icon = icon;
    this.item = item;
    this.activity = activity;
    this.width = width;
    this.height = height;
  }

  /**
   * The last raw position is updated after each move, so every move applies only the change since
   * the previous event; the down position stays fixed for the tap test.
   */
  int lastX, lastY;
  int downX, downY;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    try {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();

          downX = lastX;
          downY = lastY;
          // Returning true claims the gesture, so the view keeps receiving the move and up events.
          return true;



        case MotionEvent.ACTION_MOVE:
          int dx = (int) event.getRawX() - lastX;
          int dy = (int) event.getRawY() - lastY;
          int left = v.getLeft() + dx;
          int top = v.getTop() + dy;
          int right = v.getRight() + dx;
          int bottom = v.getBottom() + dy;
          // Clamping keeps the view's size: with width 100 on a 1080-wide screen and left moved to
          // 1000, right becomes 1100, is cut to 1080, and left is reset to 980. The top is held at
          // statusBarTop rather than 0.
          if (left < 0) {
            left = 0;
            right = left + v.getWidth();
          }
          if (right > icon.screenWidth) {
            right = icon.screenWidth;
            left = right - v.getWidth();
          }
          if (top < icon.statusBarTop) {
            top = icon.statusBarTop;
            bottom = top + v.getHeight();
          }
          if (bottom > icon.screenHeight) {
            bottom = icon.screenHeight;
            top = bottom - v.getHeight();
          }
          v.layout(left, top, right, bottom);
          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();
          break;


        case MotionEvent.ACTION_UP:
          // A tap is any gesture whose last move ended under 15 pixels from the down point on both
          // axes; with no move events lastX equals downX, so a plain touch passes.
          if (Math.abs(downX - lastX) < 15 && Math.abs(downY - lastY) < 15) {
            icon.showFloatForIcon(activity, item);
          }

          // The view's center picks the side: left 300 with width 100 gives center 350, which is
          // less than 540 on a 1080-wide screen, so the icon goes to the left edge.
          item.leftSide = v.getLeft() + v.getWidth() / 2 < icon.screenWidth / 2;
          // Slides horizontally from the current left offset back to zero over 50 ms while the new
          // layout params move the view to the edge.
          TranslateAnimation animation = new TranslateAnimation(v.getLeft(), 0, 0, 0);  // 平移动画
          animation.setDuration(50);
          item.view.setAnimation(animation);
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

          BitmapDrawable bg = null;
          // The left side uses the image as is and the right side uses a copy from rotateBitmap at
          // 180 degrees; a nonzero resId leaves the slot's own background untouched.
          if (item.leftSide) {
              if (item.resId == 0) {
              bg = new BitmapDrawable(
                  ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_add_png"), false));
            }
              params.leftMargin = 0;
          } else {
              if (item.resId == 0) {
              Bitmap rotated = TurnplateDialog.rotateBitmap(
                  ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_add_png"), false), 180);
              bg = new BitmapDrawable(rotated);
            }

              params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
              params.rightMargin = 0;
          }
          if (item.resId == 0) {
              item.view.setBackgroundDrawable(bg);
          }

          // Keeps the vertical position the drag ended at, while the horizontal position comes
          // from the edge rule.
          params.topMargin = v.getTop();
          item.view.setLayoutParams(params);
          return false;

        default:
          return false;
      }
          } catch (Exception e) {
          Logger.log(e);
          return false;
          }

          // Only move events reach here, because the other cases return; while it is being
          // dragged, the icon shows the moving image.
          try {
          if (item.resId == 0) {
          item.view.setBackgroundDrawable(new BitmapDrawable(
              ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_add_move_png"), false)));
        }
      } catch (Exception e) {
          Logger.log(e);
      }
      return true;
  }
}
