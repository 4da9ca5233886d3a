/*
 * A switch whose checked state changes only through setCustomCheck: setChecked and toggle do
 * nothing, so taps and ordinary setChecked calls leave it unchanged.
 */
package biz.obroza.newwind.ui.home;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class CustomSwitchCompat extends SwitchCompat {

    public CustomSwitchCompat(Context context) {
        super(context);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public void toggle() {

    }

    /**
     * Goes straight to SwitchCompat.setChecked, bypassing the empty override.
     */
    public void setCustomCheck(boolean checked) {
        super.setChecked(checked);
    }

}
