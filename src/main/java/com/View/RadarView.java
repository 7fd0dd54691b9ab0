/*
 * Animates a radar: three thin rings expand from the center and restart, a second trio appears
 * once the first grows past about a third of the width, and a sweep-gradient fan turns around the
 * center. A Runnable on a Handler bound to the creating thread advances radius and rotation every
 * 55 ms and invalidates; onDraw draws with those values and resets the radius and matrix.
 */
package com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {
    private Paint mPaintLine;
    private Paint mPaintSolid;
    private int h;
    private int w;

    private Handler mHandler = new Handler();
    private int radius = 5;
    private int degrees;
    private Matrix matrix;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Every 55 ms the rings grow 10 px; the callback reposts itself, so it runs until
            // onDetachedFromWindow removes it from the handler.
            radius += 10;
            degrees++;
            // onDraw resets the matrix after each frame, so with one tick per frame this turns the
            // fan by the running degrees total from its start position.
            matrix.postRotate(degrees, w / 2, h / 2);
            invalidate();
            mHandler.postDelayed(mRunnable, 55);
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        // The loop starts 500 ms after construction, whether or not the view is attached by then.
        mHandler.postDelayed(mRunnable, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = this.getMeasuredWidth();
        h = this.getMeasuredHeight();
    }

    private void initPaint() {
        mPaintLine = new Paint();
        mPaintLine.setColor(Color.parseColor("#CCA1A1A1"));
        mPaintLine.setStrokeWidth(2);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintSolid = new Paint();
        mPaintSolid.setAntiAlias(true);
        mPaintSolid.setStyle(Paint.Style.FILL);

        matrix = new Matrix();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //第一个圈
        canvas.drawCircle(w / 2, h / 2, radius, mPaintLine);
        //第二个圈
        canvas.drawCircle(w / 2, h / 2, radius + 40, mPaintLine);
        //第三个圈
        canvas.drawCircle(w / 2, h / 2, radius + 70, mPaintLine);

        // For a 600 px wide view the second trio appears once radius passes 180; at radius 285 its
        // rings have radii 70, 90 and 110.
        if (radius > w / 3 - 20) {
            //第一个圈
            canvas.drawCircle(w / 2, h / 2, radius - w / 3 - 15, mPaintLine);
            //第二个圈
            canvas.drawCircle(w / 2, h / 2, radius - w / 3 - 15 + 20, mPaintLine);
            //第三个圈
            canvas.drawCircle(w / 2, h / 2, radius - w / 3 - 15 + 40, mPaintLine);
        }

        // Checked after drawing, so on that width the frame at radius 295 is still shown before
        // the rings restart from 5.
        if (radius + 10 > w / 2)
            radius = 5;

        //扇形跟随旋转
        Shader mShader = new SweepGradient(w / 2, h / 2, 0, Color.parseColor("#33FFFFFF"));
        mPaintSolid.setShader(mShader);
        canvas.setMatrix(matrix);
        // A radius of 9/11 of the width reaches past the edges of a square view, so the filled
        // circle covers it and only the rotated gradient shows as the fan.
        canvas.drawCircle(w / 2, h / 2, w * 9 / 11, mPaintSolid);
        matrix.reset();

        super.onDraw(canvas);
    }
}
