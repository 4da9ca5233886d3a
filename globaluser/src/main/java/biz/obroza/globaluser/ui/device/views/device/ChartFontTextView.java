/*
 * A TextView that always draws with the charts_font.ttf asset. Every setTypeface call, whatever
 * its argument, loads that font from the app's assets and passes it to the parent. Each
 * constructor mirrors a platform one and then calls readAttributes, which does nothing.
 */
package biz.obroza.globaluser.ui.device.views.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChartFontTextView extends TextView {

    public ChartFontTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public ChartFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ChartFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChartFontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    // always uses the chart font from assets, whatever typeface is passed in
    @Override
    public void setTypeface(Typeface tf) {
        // A new Typeface is built from the asset file on each call, so the tf argument, including
        // null, has no effect on the result.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "charts_font.ttf"));
    }
}
