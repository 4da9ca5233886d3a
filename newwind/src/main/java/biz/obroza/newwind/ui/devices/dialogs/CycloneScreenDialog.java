/*
 * Shows a non-cancelable dialog with a device name, a clean-air figure and a remaining-level value
 * drawn by a CycloneScreenCircleView. Setters are chainable and write straight into views inflated
 * in the constructor, so they work before or after show. setPercent converts a raw level on a
 * scale where 4000 means 100, rounds it, and colours the number, its unit and the change button
 * with the circle view's colour for that value. The change button calls the ChangeListener, if one
 * is set, and then closes; the hide button only closes.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.devices.views.CycloneScreenCircleView;

import com.fenrovio.common.text.SpanBuilder;

public class CycloneScreenDialog extends AppCompatDialog {
    TextView nameTv;
    TextView cleanAirTv;
    CycloneScreenCircleView circleView;

    TextView leftTv;
    TextView leftUnitTv;
    Button changeBtn;

    ChangeListener listener;
    /**
     * Last values passed to the setters, kept alongside what the views display.
     */
    long cleanAir;
    int percent;
    String title;

    public CycloneScreenDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_cyclone_screen_dialog, null);
        nameTv = (TextView) view.findViewById(R.id.deviceNameTv);
        cleanAirTv = (TextView) view.findViewById(R.id.deviceCleanAirTv);
        leftTv = (TextView) view.findViewById(R.id.deviceLeftTv);
        leftUnitTv = (TextView) view.findViewById(R.id.deviceLeftUnitTv);
        changeBtn = (AppCompatButton) view.findViewById(R.id.deviceChangeBtn);
        circleView = (CycloneScreenCircleView) view.findViewById(R.id.lwCircleView);

        view.findViewById(R.id.deviceHideBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is notified even though the dialog
                // closes right after.
                if(listener != null) listener.onChange();
                dismiss();
            }
        });

        setContentView(view);
        // With cancelable off, the back key does not close the dialog; only the hide and change
        // buttons do.
        setCancelable(false);
    }

    public CycloneScreenDialog setCleanAir(long cleanAir) {
        this.cleanAir = cleanAir;

        // above 10000 the value is shown in units of ten thousand
        String hint = cleanAir > 10000L ? cleanAir / 1000L / 10.0F + "" : "" + cleanAir;

        // Example: 25999 gives 25999 / 1000 = 25 in long division, then 25 / 10.0 = 2.5, shown as
        // "2.5"; 10000 itself is not above the limit and shows as "10000". The number is followed
        // by an appended piece styled as superscript at 0.6 relative size.
        SpanBuilder spanBuilder = new SpanBuilder("").append(hint + "").appendWithSpans("", new SuperscriptSpan(), new RelativeSizeSpan(.6f));
        cleanAirTv.setText(spanBuilder);
        return this;
    }

    public CycloneScreenDialog setListener(ChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public CycloneScreenDialog setTitle(String title) {
        this.title = title;
        nameTv.setText(title);
        return this;
    }

    public CycloneScreenDialog setPercent(int percent) {
        this.percent = percent;
        // Adding 0.5 before the int cast rounds half up for non-negative values: level 1010 gives
        // 25.25 + 0.5 = 25.75, cast to 25; level 3000 gives 75.5, cast to 75.
        int val = (int) (toPercent(percent) + 0.5f);
        circleView.setHighCor(val);

        // One colour from the circle view drives the number, its unit and the button tint, so all
        // three match the ring's colour for the same value.
        int color = circleView.colorForValue(val);
        leftTv.setText(val + "");
        leftTv.setTextColor(color);
        leftUnitTv.setTextColor(color);
        ViewCompat.setBackgroundTintList(changeBtn, ColorStateList.valueOf(color));
        return this;
    }

    public float toPercent(int level) {
        // Float division, so 2000 gives 50.0 and 4000 gives 100.0; nothing is clamped, so levels
        // above 4000 give values above 100.
        return (level/(float)4000 * 100);
    }

    public interface ChangeListener {
       void onChange();
    }

    @Override
    public void show() {
        super.show();
    }
}
