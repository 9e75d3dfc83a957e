/*
 * Draws a filled wedge that marks a value from 0 to 21 on a dial. The wedge's leading edge sits at
 * the value's angle and trails back toward the start by up to 30 degrees. A linear gradient fades
 * the wedge from mColor at that edge to transparent. setValue maps the value onto the span between
 * the start and end angles, using the larger arc when the raw difference is under 180. Call
 * setStartAndEnd before setValue; the setters do not redraw.
 */
package com.renvaza.hptmtp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MainDialView extends View {

    private static final int DEFAULT_RADIUS = 200;
    /**
     * Largest value the dial shows; larger inputs are capped in setValue.
     */
    private static final int MAX_VALUE = 21;
    private static final int DEFAULT_SWEEP_ANGLE = 30;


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
     * 渐变的颜色
     */
    private int mColor = Color.RED;


    public MainDialView(Context context) {
        super(context);
    }

    public MainDialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // Example: start 150 and end 30 give 120, which becomes 240. A value of 10.5 then gives
        // 240 / 21 * 10.5 = 120 degrees.
        if (mOffsetAngle < 180) {
            mOffsetAngle = 360 - mOffsetAngle;
        }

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

        float left = mCx - mRadius;
        float top = mCy - mRadius;
        float right = mCx + mRadius;
        float bottom = mCy + mRadius;
        RectF oval = new RectF(left, top, right, bottom);

        float sweepAngle = mSweepAngle;

        // The wedge is drawn with a negative sweep from this angle, so it extends back toward
        // mStartAngle.
        float startAngle = mStartAngle + mCurrentAngle;

        // Near the start, the wedge shrinks to the current angle so it never reaches back past
        // mStartAngle. A zero or negative angle is drawn as 1 degree.
        if (mCurrentAngle < mSweepAngle) {
            sweepAngle = mCurrentAngle > 0 ? mCurrentAngle : 1;
        }

        // Only one wrap is applied, so angles are kept within 360 only while the sum stays below
        // 720.
        if (startAngle > 360) {
            startAngle -= 360;
        }

        float rgStartAngle = mStartAngle + mCurrentAngle;
        if (rgStartAngle > 360) {
            rgStartAngle -= 360;
        }
        // The gradient runs from the point on the circle at the leading edge (mColor) to the point
        // 30 degrees behind it (transparent). Because the fixed 30 is used rather than sweepAngle,
        // a narrowed wedge shows only the opaque part of the fade.
        PointF p1 = calculateOffsetPoint(mCx, mCy, rgStartAngle);
        rgStartAngle = rgStartAngle - DEFAULT_SWEEP_ANGLE;
        PointF p2 = calculateOffsetPoint(mCx, mCy, rgStartAngle);

        LinearGradient rg = new LinearGradient(p1.x, p1.y, p2.x, p2.y,
                mColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        mPaint.setShader(rg);
        // useCenter true closes the arc through the centre, which turns it into a pie slice.
        canvas.drawArc(oval, startAngle, -sweepAngle, true, mPaint);
    }

    /**
     * Returns the point at the given angle on the circle of radius mRadius. It follows the drawArc
     * convention: 0 degrees is at the right and angles grow clockwise because screen y points
     * down, so 90 gives (cx, cy + r).
     */
    private PointF calculateOffsetPoint(float centerX, float centerY, float angle) {
        PointF result = new PointF();

        double y = centerY + mRadius * Math.sin(angle * Math.PI / 180);
        double x = centerX + mRadius * Math.cos(angle * Math.PI / 180);
        result.set((float) x, (float) y);

        return result;
    }
}
