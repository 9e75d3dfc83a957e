/*
 * Draws a stroked arc whose length is proportional to a value from 0 to 100 across the span
 * between the start and end angles. The arc is shaded by a radial gradient that ends in mColor.
 * setValue computes the arc from the angles stored at that moment, so setStartAndEnd must be
 * called first. None of the setters invalidates the view, so the caller has to trigger a redraw.
 */
package com.renvaza.hptmtp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LittleDialView extends View {

    private static final int DEFAULT_RADIUS = 200;
    /**
     * Values above this are capped in setValue. Negative values are not capped, but drawFan draws
     * them as a 1 degree arc.
     */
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
     * 绘制扇形的画笔
     */
    private Paint mPaint;

    /**
     * 渐变的颜色
     */
    private int mColor = Color.RED;


    public LittleDialView(Context context) {
        super(context);
    }

    public LittleDialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LittleDialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

        // Example: start 135 and end 405 give a span of 270; a value of 50 then gives 270 / 100 *
        // 50 = 135 degrees of arc.
        mOffsetAngle = Math.abs(mEndAngle - mStartAngle);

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
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is a fifth of the radius wide and centred on the circle; a radius of 200
        // gives a 40 px stroke covering radii 180 to 220.
        mPaint.setStrokeWidth(mRadius / 5f);

        float left = mCx - mRadius;
        float top = mCy - mRadius;
        float right = mCx + mRadius;
        float bottom = mCy + mRadius;
        RectF oval = new RectF(left, top, right, bottom);

        // A zero or negative angle is drawn as 1 degree so that a mark always shows.
        float currentAngle = mCurrentAngle <= 0 ? 1 : mCurrentAngle;

        // With null positions the six colours are spaced evenly from 0 to the radius. Everything
        // inside 0.8 of the radius stays transparent, and the colour ramps to mColor only at the
        // edge. MIRROR reflects the ramp beyond the radius, covering the outer half of the stroke.
        RadialGradient rg = new RadialGradient(mCx, mCy, mRadius,
                new int[]{0, 0, 0, 0, 0, mColor}, null, Shader.TileMode.MIRROR);
        mPaint.setShader(rg);
        canvas.drawArc(oval, mStartAngle, currentAngle, false, mPaint);
    }
}
