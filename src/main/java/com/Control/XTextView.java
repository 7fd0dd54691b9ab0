/*
 * Text view that reports touches on its left or right compound drawable to separate listeners.
 * onTouchEvent checks those listeners only on ACTION_DOWN and tries the right one first. A hit on
 * the right drawable ends handling there.
 */
package com.Control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * TextView 添加左右监听事件
 */

public class XTextView extends AppCompatTextView {
    /**
     * Indices into the four-element array returned by getCompoundDrawables, which is ordered left,
     * top, right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;

    public XTextView(Context context) {
        super(context);
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    /**
     * 当ACTION_DOWN发生时，才会触发里面的两个listener的某一个，如果对应的方向没有图片，是不会触发的。
     * 设置了左侧listener时，按下事件不再交给父类处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked here, and every other action goes straight to super.
        // getX and getWidth are both relative to this view, wherever it sits on screen.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRightListener != null) {
                    // The hit area is the rightmost strip, as wide as the drawable's bounds. With
                    // a view width of 300 and a drawable 48 wide, any x from 252 up counts as a
                    // click.
                    Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                    if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                        mRightListener.onDrawableRightClick(this);
                        return true;
                    }
                }
                if (mLeftListener != null) {
                    Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                    // The left strip runs from x 0 up to the drawable's bounds width, for example
                    // 0 to 48.
                    if (drawableLeft != null && event.getX() <= drawableLeft.getBounds().width()) {
                        mLeftListener.onDrawableLeftClick(this);
                    }
                    return true;
                }
        }
        // Reached for every action other than ACTION_DOWN. It is also reached on ACTION_DOWN when
        // no left listener is set and the right check did not return.
        return super.onTouchEvent(event);

    }

    public interface DrawableRightListener {
        public void onDrawableRightClick(View view);
    }

    public interface DrawableLeftListener {
        public void onDrawableLeftClick(View view);
    }
}
