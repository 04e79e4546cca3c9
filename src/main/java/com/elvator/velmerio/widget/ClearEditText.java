/*
 * Edit text with a clear icon in its right drawable slot, shown only while the field is enabled
 * and not empty. The icon comes from the layout's right drawable or a default and is kept in
 * mClearDrawable. updateClearIcon re-applies it after text and enabled changes, and onTouchEvent
 * clears the text on an ACTION_UP over it.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elvator.velmerio.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空内容并通知监听者
 */
public class ClearEditText extends EditText {

    public interface OnClearTextListener {
        void onClear(ClearEditText editText);
    }

    private Drawable mClearDrawable;
    private OnClearTextListener mOnClearTextListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A right drawable from the layout is used as the icon; otherwise the default one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.icon_edit_clear);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set once here to its
        // intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    public void setOnClearTextListener(OnClearTextListener listener) {
        mOnClearTextListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before the icon exists.
        if (mClearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mClearDrawable != null) {
            updateClearIcon();
        }
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean visible = isEnabled() && length() > 0;
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is currently shown, so taps are ignored while
        // the field is empty or disabled.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit band is the icon's width, measured in from the right padding, and only x is
            // checked. For example, width 600, right padding 20 and an icon of 48 give 532 to 580.
            int left = right - mClearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                // Emptying the text runs onTextChanged, which hides the icon again.
                setText("");
                if (mOnClearTextListener != null) {
                    mOnClearTextListener.onClear(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
