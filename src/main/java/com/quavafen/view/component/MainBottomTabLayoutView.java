/*
 * Draws an animated filled dot over a row of equal-width tabs that span the screen width.
 * selectTab turns a tab index into that tab's centre x, animateTo maps it to a per-tab icon offset
 * through tabIconPoint and resets the radius to zero, and onDraw then grows the dot one step per
 * frame while shrinking the previous dot. When growth ends, saveCircleState records the finished
 * dot as the one to shrink on the next selection. Nothing is drawn until setStartAnim(true).
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.DensityUtils;

/**
 * 底部Tab点击时的圆点动画View
 */
public class MainBottomTabLayoutView extends LinearLayout{

    private static final String TAG = "MainBottomTabView";

    //要开启动画的圆
    private float circleX;
    private float circleY;
    private float circleRadius;

    // 点击上个按钮后残留在界面上的圆点
    private float lastCircleX;
    private float lastCircleY;
    private float lastCircleRadius;

    // 屏幕宽度
    private float screenWidth;

    private float baseRadius;
    private float radiusStep;

    private Paint paint;

    private boolean startAnim;

    public MainBottomTabLayoutView(Context context) {
        this(context, null);
    }

    public MainBottomTabLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomTabLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        screenWidth = DensityUtils.getScreenWidth(context);
        baseRadius = DensityUtils.dip2px(7.0F);
        // Each frame adds a tenth of the full radius, so a dot grows from 0 past baseRadius in
        // about eleven frames.
        radiusStep = baseRadius / 10;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#2F8DE1"));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);    //设置画笔为实心
        paint.setAntiAlias(true);     //设置画笔抗锯齿
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startAnim) {
            canvas.drawCircle(circleX, circleY, circleRadius, paint);
            // While the dot has not passed baseRadius, another frame follows; e.g. with baseRadius
            // 21px the drawn radii run roughly 0, 2.1, … 21, then 23.1, and that last frame takes
            // the else branch.
            if (circleRadius <= baseRadius) {
                circleRadius += radiusStep;
                // The previous dot is drawn only when it sits at a different x, so reselecting the
                // same tab shows no second dot; it shrinks by the same step that the new dot
                // grows.
                if (lastCircleX != circleX) {
                    canvas.drawCircle(lastCircleX, lastCircleY, lastCircleRadius, paint);
                    if (lastCircleRadius <= baseRadius) {
                        lastCircleRadius -= radiusStep;
                    }
                }
                // Schedules the next frame after 1 ms, and the loop ends once the radius passes
                // baseRadius.
                postInvalidateDelayed(1);
            } else {
                // The finished dot becomes the leftover dot at full baseRadius for the next
                // selection; later redraws keep drawing it at its final size.
                saveCircleState();
            }
        }
    }

    /**
     * 选中某个Tab，执行动画
     */
    public void selectTab(int position) {
        // Tabs are taken as equal slices of the screen; e.g. a 1080px screen with 5 children gives
        // itemWidth 216, and position 2 gives x = 108 + 432 = 540.
        float itemWidth = screenWidth / getChildCount();
        animateTo(itemWidth / 2 + position * itemWidth);
        // This invalidate starts the onDraw loop, which only runs when startAnim is true.
        invalidate();
    }

    /**
     * 根据x坐标找到所在的Tab，并将动画圆点移到该Tab的图标处
     */
    private void animateTo(float x) {
        float itemWidth = screenWidth / getChildCount();
        int positionInTabs = 0;
        float rightLimit = 0;
        float leftLimit = 0;
        // Stops at the first tab whose inclusive [left, right] range holds x; for x = 540 and
        // itemWidth 216 that is i = 2 (432..648), and an x exactly on an edge matches the left
        // tab.
        for (int i = 0; i < getChildCount(); i++) {
            leftLimit = i * itemWidth;
            rightLimit = leftLimit + itemWidth;
            if (leftLimit <= x && x <= rightLimit) {
                positionInTabs = i;
                break;
            }
        }
        PointF tabIconPoint = tabIconPoint(positionInTabs, leftLimit, rightLimit);
        this.circleX = tabIconPoint.x;
        this.circleY = tabIconPoint.y;
        // Radius 0 makes the next onDraw grow the dot from nothing.
        this.circleRadius = 0;
    }

    private void saveCircleState() {
        this.lastCircleX = circleX;
        this.lastCircleY = circleY;
        this.lastCircleRadius = baseRadius;
    }

    /**
     * 获取点击的图标上圆点的位置
     */
    private PointF tabIconPoint(int positionInTabs, float leftLimit, float rightLimit) {
        // Positions past 4 wrap around, so tab 7 uses the offsets of tab 2.
        int position = positionInTabs > 4 ? (positionInTabs % 5) : positionInTabs;
        PointF pointF = new PointF();
        float d = 0;
        float xAxis = (rightLimit - leftLimit) / 2 + leftLimit;
        // Starts from the tab's horizontal centre and 38% of this view's measured height, so it
        // needs a measured view; each case then shifts by fixed dp amounts, e.g. case 0 moves 6dp
        // right and 6dp up.
        float yAxis = getMeasuredHeight() * 0.38f;
        switch (position) {
            case 0:
                d = DensityUtils.dip2px(6.0F);
                pointF.x = xAxis + d;
                pointF.y = yAxis - d;
                break;
            case 1:
                d = DensityUtils.dip2px(4.0F);
                pointF.x = xAxis + d;
                pointF.y = yAxis - DensityUtils.dip2px((float) 3.0);
                break;
            case 2:
                d = DensityUtils.dip2px(0.0F);
                pointF.x = xAxis - d;
                pointF.y = yAxis - DensityUtils.dip2px(1.0F);
                break;
            case 3:
                d = DensityUtils.dip2px(5.0F);
                pointF.x = xAxis - d;
                pointF.y = yAxis + DensityUtils.dip2px(3.0F);
                break;
            case 4:
                d = DensityUtils.dip2px(2.0F);
                pointF.x = xAxis - d;
                pointF.y = yAxis - DensityUtils.dip2px(0.0F);
                break;
        }
        return pointF;
    }

    public void resetCircle() {
        float itemWidth = screenWidth / getChildCount();
        // Places the dot over the first tab, 6dp right of its centre, at 33% of a 56dp height, and
        // already full size. Because that radius equals baseRadius, onDraw still enlarges it one
        // step before saving it.
        this.circleX = (itemWidth - 0) / 2 + 0 + DensityUtils.dip2px(6.0F);
        this.circleY = DensityUtils.dip2px(56.0F) * 0.33f;
        this.circleRadius = DensityUtils.dip2px(7.0F);
        invalidate();
    }

    public void setStartAnim(boolean start) {
        startAnim = start;
    }

    public void setCircleColor(String color){
        // Null or empty strings leave the color unchanged; any other string goes through
        // Color.parseColor, which throws IllegalArgumentException when it cannot parse it.
        if(TextUtils.isEmpty(color)){
            return;
        }

        if(null != paint){
            paint.setColor(Color.parseColor(color));
        }
    }
}
