/*
 * Draws a bar chart of CustomRenderObject entries on a rounded background. setRenderData stores
 * the list and invalidates the view. onDraw fills the background and hands over to onDrawEx, which
 * draws two white guide lines and then one yellow column per entry, with the value above it and,
 * for some entries, the name below, spread evenly between the side margins.
 */
package com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ZenmeNia.CustomRenderObject;
import com.ZenmeNia.Defines;

import java.util.ArrayList;

public class ActionRecordView extends View {
    private ArrayList<CustomRenderObject> contextData;

    /**
     * Keeps the caller's list itself, so later changes to it show at the next redraw; null makes
     * onDrawEx draw only the guide lines.
     */
    public void setRenderData(ArrayList<CustomRenderObject> listItem) {
        contextData = listItem;
        invalidate();
    }

    public ActionRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDrawEx(Canvas canvas) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        final int BOTTOM_MARGIN = 70;
        final int TOP_LINE_MARGIN = 150;
        final int MARGIN_LEFT_RIGHT = 30;
        final int MULTIPLY_VALUE = 10;
        final int COLUMN_WIDTH = 9;

        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawLine(MARGIN_LEFT_RIGHT, TOP_LINE_MARGIN, viewWidth - MARGIN_LEFT_RIGHT, TOP_LINE_MARGIN, paint);

        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);

        canvas.drawLine(MARGIN_LEFT_RIGHT, viewHeight - BOTTOM_MARGIN, viewWidth - MARGIN_LEFT_RIGHT, viewHeight - BOTTOM_MARGIN, paint);

        if (contextData != null) {
            // Tallest column allowed, leaving room between the baseline and the top line for the
            // value text; for a 500 px high view this is 500-70-5-150-30 = 245.
            int maxLength = viewHeight - BOTTOM_MARGIN - 5 - TOP_LINE_MARGIN - 30;
            boolean isAllShow = false;
            // With fewer than 10 entries every column gets a name label; otherwise only indexes
            // divisible by 5 do, plus the last index, which is the leftmost column.
            if (contextData.size() < 10) {
                isAllShow = true;
            }

            int _startX = MARGIN_LEFT_RIGHT;
            int _startY = viewHeight - BOTTOM_MARGIN - 5;

            // spacing between columns; a single column needs none
            int count = contextData.size() > 1
                    ? (viewWidth - MARGIN_LEFT_RIGHT * 2 - COLUMN_WIDTH * contextData.size()) / (contextData.size() - 1)
                    : 0;
            // Walks from the last entry to the first, so the last entry is drawn leftmost; with a
            // 600 px width and 10 entries the gap is (600-60-90)/9 = 50, putting columns at x =
            // 30, 89, ... and the final right edge at 570, the right margin.
            for (int i = contextData.size() - 1; i >= 0; i--) {
                // Each unit of value adds 10 px, cut off at maxLength, so a value of 30 in the 245
                // px example is drawn 245 px tall while its label still shows 30.
                int height = (int) (contextData.get(i).value * MULTIPLY_VALUE);
                if (height > maxLength) height = maxLength;
                int top = _startY - height;
                int left = _startX;
                int right = _startX + COLUMN_WIDTH;

                RectF rc = new RectF(left, top, right, _startY);
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                // Zero or negative heights skip both the bar and its value label, but the name
                // label below is still drawn when selected.
                if (height > 0)
                    canvas.drawRoundRect(rc, 5, 5, paint);

                paint.setColor(Color.WHITE);
                paint.setTextSize(20);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                if (height > 0)
                    canvas.drawText("" + contextData.get(i).value, rc.centerX(), top - 20, paint);

                paint.setColor(Color.WHITE);
                paint.setTextSize(20);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                boolean show;
                if (isAllShow) {
                    show = true;
                } else {
                    if (i % 5 == 0) {
                        show = true;
                    } else {
                        show = false;
                    }
                }
                if (show) {
                    canvas.drawText("" + contextData.get(i).name, rc.centerX(), viewHeight - BOTTOM_MARGIN + 30, paint);
                } else if (i == contextData.size() - 1) {
                    canvas.drawText("" + contextData.get(i).name, rc.centerX(), viewHeight - BOTTOM_MARGIN + 30, paint);
                }

                _startX += COLUMN_WIDTH + count;
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        Paint paint = new Paint();
        RectF rcClock = new RectF();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Defines.HOME_COLOR_WET_NORMAL);
        paint.setAntiAlias(true);

        rcClock.left = 0;
        rcClock.top = 0;
        rcClock.right = viewWidth;
        rcClock.bottom = viewHeight;
        canvas.drawRoundRect(rcClock, 30, 30, paint);
        onDrawEx(canvas);
    }
}
