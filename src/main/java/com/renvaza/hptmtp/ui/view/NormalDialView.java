/*
 * Draws a short solid arc segment, 2 degrees wide, at the position of a value from 0 to 100 along
 * the span between the start and end angles, in mColor. setValue turns the value into an angle
 * offset from the start, and onDraw places the segment there on a circle centred in the view. Call
 * setStartAndEnd before setValue; the setters do not redraw.
 */
package com.renvaza.hptmtp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class NormalDialView extends View {

    private static final int DEFAULT_SWEEP_ANGLE = 2;
    private static final int DEFAULT_RADIUS = 396;
    private static final int MAX_VALUE = 100;


    /**
     * 圆心
     */
    private float mCx;
    private float mCy;

    /**
     * 扇形的半径
     */
    private float mRadius = DEFAULT_RADIUS;


    /**
     * 起始角度
     */
    private float mStartAngle;
    private float mEndAngle;
    private float mOffsetAngle;
    private float mCurrentAngle;

    /**
     * 数值
     */
    private float mValue;

    /**
     * 扇形角度
     */
    private float mSweepAngle = DEFAULT_SWEEP_ANGLE;

    /**
     * 绘制扇形的画笔
     */
    private Paint mPaint;

    /**
     * 扇形的颜色
     */
    private int mColor = Color.RED;


    public NormalDialView(Context context) {
        super(context);
    }

    public NormalDialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalDialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartAndEnd(float start, float end) {
        mStartAngle = start;
        mEndAngle = end;
    }

    public void setValue(float value) {
        if (value > MAX_VALUE) {
            mValue = MAX_VALUE;
        } else {
            mValue = value;
        }

        mOffsetAngle = Math.abs(mEndAngle - mStartAngle);

        // Example: start 135 and end 405 give a span of 270. A value of 100 puts the marker at 135
        // + 270 = 405, which drawFan wraps to 45.
        mCurrentAngle = mOffsetAngle / MAX_VALUE * mValue;
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public void setColor(int color) {
        mColor = color;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCx = getWidth() / 2f;
        mCy = getHeight() / 2f;

        drawFan(canvas);
    }

    private void drawFan(Canvas canvas) {
        if (mPaint == null) {
            mPaint = new Paint();
        }
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mColor);
        // The stroke width scales with the radius; the default of 396 gives 82.5 px.
        mPaint.setStrokeWidth(mRadius / 4.8f);

        float left = mCx - mRadius;
        float top = mCy - mRadius;
        float right = mCx + mRadius;
        float bottom = mCy + mRadius;
        RectF oval = new RectF(left, top, right, bottom);

        float sweepAngle = mSweepAngle;

        float startAngle = mStartAngle + mCurrentAngle;

        // Near the start, the segment narrows to the current angle, and to 1 degree when that
        // angle is zero or negative.
        if (mCurrentAngle < mSweepAngle) {
            sweepAngle = mCurrentAngle > 0 ? mCurrentAngle : 1;
        }

        if (startAngle > 360) {
            startAngle -= 360;
        }

        // Drawing from startAngle + 1 backwards by the sweep centres the default 2 degree segment
        // on the value angle, spanning from 1 degree below it to 1 degree above.
        canvas.drawArc(oval, startAngle + 1, -sweepAngle, false, mPaint);
    }

}
