/*
 * Gives a text view a rounded, solid background through one GradientDrawable kept for the view's
 * whole life, so colour changes edit that drawable in place.
 */
package biz.obroza.newwind.views.textview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 圆角纯色背景的文字
 */
public class RadiusTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public RadiusTextView(Context context) {
        this(context, null);
    }

    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four dp of radius, e.g. 8 px at density 2; setBackground here replaces any background
        // set through XML attributes.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setSolidColor(@ColorInt int color) {
        background.setColor(color);
    }
}
