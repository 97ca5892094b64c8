/*
 * Draws four colored dots on a square whose side is the smaller measured dimension and moves them
 * clockwise along its edges. Each CircleAnimation run moves every dot from one corner to the next
 * over moveTime ms by raising per from 0 to 1 and redrawing. When a run ends, the colors rotate
 * one step and a main-thread handler starts the next run after stayTime ms, so each color appears
 * to keep travelling. Window visibility stops and restarts this cycle, and clearAnim cancels both
 * the pending restart and the running animation.
 */
package com.elvano.yzplaysdk.customview.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.elvano.yzplaysdk.util.DensityUtil;
import com.elvano.yzplaysdk.util.LogUtil;

/**
 * 自定义的加载控件
 */
public class LoadingViewYz extends View {
    private int itemColor_1;
    private float itemDimen;

    private int width, height, dimen;
    private float len, perLen;
    private int itemColor_2;
    private int itemColor_3;
    private int itemColor_4;
    private float circleRadius;
    private int[] colors;
    private CircleAnimation anim;
    /**
     * Milliseconds: moveTime is the length of one run, stayTime the pause before the next.
     */
    private long moveTime = 350, stayTime = 450;
    private int times;
    private int resId;
    private Handler handler;
    /**
     * Animation progress from 0 to 1, written by CircleAnimation and read by onDraw to place the
     * dots.
     */
    private float per;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(anim);
        }
    };

    public LoadingViewYz(Context context) throws Exception {
        super(context);
        init(null);
    }

    public LoadingViewYz(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        init(attrs);
    }

    public LoadingViewYz(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public LoadingViewYz(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) throws Exception {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // The main looper makes the delayed restart run on the UI thread, where the view's
        // animation is started.
        handler = new Handler(Looper.getMainLooper());
        initView();
        initAttrs(attrs);
        initAnimation();

    }

    private void initAttrs(AttributeSet attrs) {
        // The dot diameter is fixed at 10dp in pixels; the attrs argument is not read.
        itemDimen = DensityUtil.dip2px(getContext(), 10);
        itemColor_1 = 0xffEEB269;
        itemColor_2 = 0xff4DB19E;
        itemColor_3 = 0xff354D59;
        itemColor_4 = 0xffDC5753;

        colors = new int[]{itemColor_1, itemColor_2, itemColor_3, itemColor_4};


    }

    private void initAnimation() {
        anim = new CircleAnimation();
        // The first run is attached at construction, before the view has been measured.
        startAnimation(anim);
    }

    /**
     * This closes the move-then-pause loop: rotate the colors, then schedule the next run after
     * stayTime.
     */
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        updateColors();
        handler.postDelayed(runnable, stayTime);
    }

    public void clearAnim() {
        handler.removeCallbacks(runnable);
        clearAnimation();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // It restarts only when no animation is attached, so a repeated visible event does not
            // reset a run in progress.
            if (getAnimation() == null) {
                startAnimation(anim);
                LogUtil.d("anim restart !");
            }
        } else {
            if (anim.hasStarted()) {
                clearAnimation();
                LogUtil.d("anim clear !");
            }
        }
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        dimen = width < height ? width : height;

        circleRadius = itemDimen / 2;

        // len is how far each dot travels. For example, a 100 px square with 30 px dots gives len
        // 70, so a dot's center moves from 15 to 85.
        len = dimen - itemDimen;
        // When itemDimen is at least dimen, len is zero or negative, and the dots stay still or
        // move backward.
        if (itemDimen >= dimen) {
            LogUtil.w("attr:item_dimen is too long!");
        } else if (itemDimen >= dimen / 2) {
            LogUtil.d("attr:item_Dimen is a bit too long!");
        }


    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        perLen = len * per;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿

        // At per 0, dot 0 sits top-left, dot 1 top-right, dot 2 bottom-right and dot 3
        // bottom-left. At per 1, each dot reaches the next corner clockwise.
        canvas.drawCircle(perLen + circleRadius, circleRadius, circleRadius, new CirclePaint(colors[0]));
        canvas.drawCircle(dimen - circleRadius, perLen + circleRadius, circleRadius, new CirclePaint(colors[1]));
        canvas.drawCircle(dimen - circleRadius - perLen, dimen - circleRadius, circleRadius, new CirclePaint(colors[2]));
        canvas.drawCircle(circleRadius, dimen - circleRadius - perLen, circleRadius, new CirclePaint(colors[3]));

    }

    // Rotates the colors one position to the right, the last color moving to the front
    public void updateColors() {
        // For example, {A,B,C,D} becomes {D,A,B,C}. Copying from the end means no slot is
        // overwritten before it is read.
        int lastColor = colors[colors.length - 1];
        for (int i = colors.length - 1; i > -1; i--) {
            if (i == 0) {
                colors[0] = lastColor;
                break;
            }
            colors[i] = colors[i - 1];

        }
    }

    private void initView() {

    }

    private class CircleAnimation extends Animation {

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // A redraw is posted only for times below 1; at the end, per is set to 1 without
            // posting one.
            if (interpolatedTime < 1f) {
                per = interpolatedTime;
                postInvalidate();
            } else {
                per = 1f;
            }
        }

        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Duration and linear pacing are set on each initialize, so every run takes moveTime
            // at a constant speed.
            setDuration(moveTime);
            setInterpolator(new LinearInterpolator());

        }
    }

    /**
     * Fill paint for one dot; onDraw creates a new one for each dot on every frame.
     */
    private class CirclePaint extends Paint {
        CirclePaint(int color) {
            setColor(color);
            setStyle(Style.FILL);
        }
    }


}
