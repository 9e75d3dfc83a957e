/*
 * A FrameLayout that stacks a level dial image and a point image and positions the point from a
 * two-axis reading. setPointX and setPointY store the reading and request a layout. onMeasure
 * converts the reading into pixel offsets from the dial's centre using the drawables' intrinsic
 * sizes. onLayout then applies that position with setX and setY after the normal FrameLayout
 * placement.
 */
package com.renvaza.hptmtp.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvaza.hptmtp.R;

public class SpiritLevelView extends FrameLayout {

    /**
     * Divisor that maps a reading to pixels. With a dial 400 px wide, the usable half-width is 200
     * - 80 = 120, so a reading of 14.142136 moves the point 120 px and a reading of 7.071068 moves
     * it 60 px.
     */
    private static final float SCALE = 14.142136F;

    private ImageView mDialImageView;
    private ImageView mPointImageView;

    private float mPointImageViewX;
    private float mPointImageViewY;

    private float mX;
    private float mY;

    public SpiritLevelView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SpiritLevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpiritLevelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // The null checks make initView add each child only once.
        if (mDialImageView == null) {
            mDialImageView = new ImageView(getContext());
            mDialImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            mDialImageView.setScaleType(ImageView.ScaleType.FIT_START);
            mDialImageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_level));
            addView(mDialImageView);
        }

        if (mPointImageView == null) {
            mPointImageView = new ImageView(getContext());
            mPointImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            mPointImageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_level_point));
            addView(mPointImageView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout's own layout puts the point at the top-left, so setX and setY must come
        // after super to override that placement.
        mPointImageView.setX(mPointImageViewX);
        mPointImageView.setY(mPointImageViewY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mDialImageView.measure(widthMeasureSpec, heightMeasureSpec);

        int dialHeight = mDialImageView.getDrawable().getIntrinsicHeight();
        int dialWidth = mDialImageView.getDrawable().getIntrinsicWidth();

        float centerX = dialWidth / 2f;
        float centerY = dialHeight / 2f;

        int pointHeight = mPointImageView.getDrawable().getIntrinsicHeight();
        int pointWidth = mPointImageView.getDrawable().getIntrinsicWidth();

        int pl = getPaddingLeft();
        int pt = getPaddingTop();

        // dialWidth / 2 is integer division, so a width of 401 gives 200 - 80 = 120. The reading
        // is not clamped, so large values move the point beyond the dial.
        float x = mX * (dialWidth / 2 - 80) / SCALE;
        float y = mY * (dialHeight / 2 - 80) / SCALE;

        mPointImageViewX = centerX + x - pointWidth / 2f + pl;
        // y is subtracted because screen y grows downward, so a positive mY moves the point up.
        // Subtracting half the point's size centres it, and adding the padding shifts it into the
        // content area.
        mPointImageViewY = centerY - y - pointHeight / 2f + pt;
    }

    /**
     * Stores the value and asks for a new measure pass, which moves the point.
     */
    public void setPointX(float x) {
        this.mX = x;
        requestLayout();
    }

    /**
     * Works the same way as setPointX for the vertical axis; a positive value moves the point up.
     */
    public void setPointY(float y) {
        this.mY = y;
        requestLayout();
    }
}
