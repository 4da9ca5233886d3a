/*
 * Makes an EditText's right compound drawable act as a clear button: it shows only while the field
 * has focus and text, and tapping it empties the field. init keeps the drawable set in the layout.
 * If there is none, no listeners are attached and the field behaves like a plain EditText. The
 * view keeps itself as its own focus listener, and outside code is notified through FocusCallback.
 */
package biz.obroza.newwind.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private FocusCallback focusCallback;
    private boolean focused;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //获取EditText的DrawableRight,没有设置时不启用清除图标
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they must be set before the
            // icon can be drawn.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
            setClearIconVisible(false);
            setOnFocusChangeListener(this);
            addTextChangedListener(this);
        }
    }


    //当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            // On gaining focus, existing text shows the icon at once.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (focusCallback != null) {
            focusCallback.onFocusChanged(v, hasFocus);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while unfocused never shows the icon.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Checks the current drawable rather than clearIcon, so a tap clears only while the
            // icon is visible.
            if (getCompoundDrawables()[2] != null) {

                // Only the horizontal position is tested. For example, with width 400, total right
                // padding 60 and right padding 10, a release at x between 340 and 390 clears the
                // field.
                boolean isCloseChecked = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (isCloseChecked) {
                    setText("");
                }
            }
        }
        // The event still reaches the normal EditText handling after clearing.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Ignores the given listener and reinstalls this view, so the icon logic cannot be
        // replaced. Outside code uses the FocusCallback overload instead.
        super.setOnFocusChangeListener(this);
    }

    public void setOnFocusChangeListener(FocusCallback callback) {
        this.focusCallback = callback;
    }

    public interface FocusCallback {
        void onFocusChanged(View v, boolean hasFocus);
    }

}
