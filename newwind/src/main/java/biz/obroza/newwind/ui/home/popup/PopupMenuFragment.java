/*
 * Shows a full-screen, translucent dialog of five menu entries that slide into place when the view
 * is created and slide away when the dialog is dismissed. onCreateView looks up the entries and
 * sends their clicks to onClick, then starts the slide-in. onActivityCreated sends the back
 * image's clicks there too. onClick passes each click to an outside listener if one was set, and
 * otherwise closes the dialog. Calling show while the fragment is already added closes it instead,
 * so one call site can toggle the menu. The two pixel offsets are read once and used by both
 * animations.
 */
package biz.obroza.newwind.ui.home.popup;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import biz.obroza.newwind.R;

import com.fenrovio.common.utils.LogUtils;

public class PopupMenuFragment extends DialogFragment implements View.OnClickListener {

    View shareWechat1;
    View shareWechat2;
    View menuAddCity;
    View menuAddDevice;
    View menuSchool;

    View.OnClickListener clickListener;

    // only used to know whether the offsets were already loaded
    float[] slideOffsets = null;
    int largeOffset = 0;
    int smallOffset = 0;

    /**
     * Animates translationY from a quarter of the distance above the laid-out spot down to the
     * view's height plus the distance. The quarter uses integer division: a distance of 90 starts
     * at -22. The call does not wait for the animation to finish.
     */
    private void slideOut(View target, int duration, int distance) {
        ObjectAnimator move = ObjectAnimator.ofFloat(target, "translationY", -(distance / 4), target.getHeight() + distance);
        move.setDuration(duration);
        move.start();
    }

    /**
     * Animates translationY from the given distance back to zero. showMenu passes negative
     * distances, so the entries come down from above.
     */
    private void slideIn(View target, int duration, int distance) {
        ObjectAnimator move = ObjectAnimator.ofFloat(target, "translationY", distance, 0);
        move.setDuration(duration);
        move.start();
    }

    /**
     * Reads both dimension resources on the first call only, and needs an attached context. Until
     * it runs, both offsets are zero.
     */
    private void initOffsets() {
        if (slideOffsets == null) {
            largeOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.y200);
            smallOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.y90);
            slideOffsets = new float[]{smallOffset, 60, -30, -30, 0};
        }
    }

    /**
     * Durations grow by 50 ms per entry, from 400 to 600 ms, so the entries land one after
     * another. The two share entries travel the larger offset.
     */
    private void showMenu() {
        initOffsets();
        slideIn(shareWechat1, 400, -largeOffset);
        slideIn(shareWechat2, 450, -largeOffset);
        slideIn(menuAddCity, 500, -smallOffset);
        slideIn(menuAddDevice, 550, -smallOffset);
        slideIn(menuSchool, 600, -smallOffset);
    }

    /**
     * Uses whatever offsets initOffsets stored, or zero if it never ran. The first and last
     * entries take longest here.
     */
    private void hideMenu() {
        slideOut(shareWechat1, 800, largeOffset);
        slideOut(shareWechat2, 750, largeOffset);
        slideOut(menuAddCity, 700, smallOffset);
        slideOut(menuAddDevice, 750, smallOffset);
        slideOut(menuSchool, 800, smallOffset);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // showing again while already added closes the menu instead
        if (PopupMenuFragment.this.isAdded()) {
            dismissAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The slide-out animations are only started here. The dismissal on the next line does not
        // wait for them.
        hideMenu();
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window feature must be requested before the superclass call sets the dialog's
        // content, because Android rejects feature requests once content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xd5ffffff));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches no longer close the dialog, so only the click paths can
        // close it.
        setCancelable(false);
        // The back image comes from the dialog's inflated layout. It is tinted grey and shares
        // onClick with the menu entries.
        ImageView back = (ImageView) getDialog().findViewById(R.id.backImg);
        ViewCompat.setBackgroundTintList(back, ColorStateList.valueOf(Color.parseColor("#999999")));
        back.setOnClickListener(this);
        LogUtils.log("onActivityCreated");
    }

    @Override
    public void onClick(View v) {

        // When a listener is set, clicks do not close the menu here, so the listener must dismiss
        // it if that is wanted.
        if (clickListener != null) {
            clickListener.onClick(v);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.log("onCreateView");
        View view = inflater.inflate(R.layout.home_popup_menu, container, false); // 加载布局
        shareWechat1 = view.findViewById(R.id.shareWechat1);
        shareWechat2 = view.findViewById(R.id.shareWechat2);
        menuAddCity = view.findViewById(R.id.menuAddCity);
        menuAddDevice = view.findViewById(R.id.menuAddDevice);
        menuSchool = view.findViewById(R.id.menuSchool);
        shareWechat1.setOnClickListener(this);
        shareWechat2.setOnClickListener(this);
        menuAddCity.setOnClickListener(this);
        menuAddDevice.setOnClickListener(this);
        menuSchool.setOnClickListener(this);
        // slideIn needs no measured size, so it can start before the view is laid out.
        showMenu();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.log("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("onResume");
    }
}
