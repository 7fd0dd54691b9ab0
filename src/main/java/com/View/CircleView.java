/*
 * Draws a circular progress ring: a thin white full circle and, once progress exceeds 1, a thicker
 * arc in frontColor whose sweep is progress over the maximum times 360 degrees, starting at the
 * bottom and running clockwise. The setters only store values; onDraw reads them with its own
 * local paint and rectangle.
 */
package com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private float progress;
    private float maxValue;
    private float minValue;
    private int frontColor;

    private PorterDuffXfermode mMode;
    private RectF mOval;
    private Paint mPaint, mXferPaint;

    private float startAngle = 90;
    private float lastAngle;
    private Paint.FontMetricsInt fontMetrics;

    public void setMax(float value) {
        this.maxValue = value;

    }

    public void setMin(float value) {
        this.minValue = value;

    }

    public void setFrontColor(int color) {
        this.frontColor = color;
        invalidate();
    }

    /**
     * The int is stored as a float; a redraw is requested only when maximum and minimum differ, so
     * both must be set before progress changes show.
     */
    public void setProgress(int value) {
        this.progress = value;
        if ((maxValue - minValue) != 0)
            invalidate();

    }

    public float getProgress() {
        return this.progress;

    }

    /**
     * Used when inflated from a layout; starts lastAngle at the bottom (90 degrees), though onDraw
     * recomputes it on every draw.
     */
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastAngle = startAngle;
    }

    private void initParam() {
        mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        mXferPaint = new Paint();
        mXferPaint.setColor(Color.GRAY);
        mXferPaint.setXfermode(mMode);

        mOval = new RectF();
        mOval.left = 0;
        mOval.top = 0;

        frontColor = Color.BLUE;


        mPaint = new Paint();

    }

    public CircleView(Context context) {
        super(context);
        lastAngle = 0;

        setFocusable(true);
        initParam();
        mPaint.setTextSize(24);
        fontMetrics = mPaint.getFontMetricsInt();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int mCircleLineStrokeWidth = 20;
        Paint mPaint = new Paint();
        RectF mRectF = new RectF();
        final int width = getWidth();
        final int height = getHeight();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        // 先画整个圆圈
        mPaint.setStrokeWidth(14);
        mPaint.setStyle(Paint.Style.STROKE);


        // 定义的圆弧的形状和大小的界限

        mRectF.left = 10;
        mRectF.top = 10;
        mRectF.right = width - 10;
        mRectF.bottom = height - 10;
        // Bounds start 10 px in from each edge and shrink by the 20 px arc width, so on a 200 px
        // square view the ring spans 30 to 170.
        mRectF.left += mCircleLineStrokeWidth;
        mRectF.top += mCircleLineStrokeWidth;
        mRectF.right -= mCircleLineStrokeWidth;
        mRectF.bottom -= mCircleLineStrokeWidth;

        // Sweep in degrees: progress 25 with maximum 100 gives 90, an arc from the bottom round to
        // the left side.
        lastAngle = (progress / maxValue) * 360;

        canvas.drawArc(mRectF, -90, 360, false, mPaint);
        mPaint.setColor(frontColor);
        // Progress of 1 or less draws only the white background ring.
        if (progress > 1) {
            mPaint.setStrokeWidth(mCircleLineStrokeWidth); // 线宽
            canvas.drawArc(mRectF, startAngle, lastAngle, false, mPaint);// 根据进度画圆弧
        }
    }

}
