/*
 * Shows one welcome image whose drawable id is passed in the arguments built by newInstance.
 * onCreate reads the id and shows a toast when it is not positive. onActivityCreated, which runs
 * after the image view is bound, sets the image as the view's background. Only the welcome4 page
 * reacts to taps, by mapping the touch to fractions of the view's size.
 */
package biz.obroza.globaluser.ui.welcome;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.ui.MyApplication;
import biz.obroza.globaluser.ui.base.BaseFragment;
import biz.obroza.globaluser.ui.login.LoginActivity;
import biz.obroza.globaluser.views.autolayout.ScaleImageView;
import biz.obroza.newwind.views.SafeClickListener;

import butterknife.Bind;

import com.fenrovio.common.utils.PrefsHelper;

public class WelcomeFragment extends BaseFragment {
    /**
     * Stays zero unless the argument is set, and a non-positive id skips drawing.
     */
    @DrawableRes
    private int resId;

    @Bind(R.id.welcomeImg)
    ScaleImageView welcomeImg;

    public static WelcomeFragment newInstance(@DrawableRes int resId) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PARAM_IMG_RESID", resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resId = getArguments().getInt("ARG_PARAM_IMG_RESID");
        }

        if (resId <= 0) {
            showToast("数据有误");
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (resId > 0) {
            welcomeImg.setBackgroundResource(resId);
            if (resId == R.drawable.welcome4) {
                welcomeImg.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View content) {
                        // Example: on a 1000 by 2000 view, a tap at (500, 1650) gives 0.5 and
                        // 0.825, which falls inside both ranges.
                        float contentHeight = content.getMeasuredHeight();
                        float contentWidth = content.getMeasuredWidth();
                        float percentX = welcomeImg.getTouchX() / contentWidth;

                        // If the view measured zero, the fractions come out infinite or NaN, and
                        // every range check fails.
                        float percentY = welcomeImg.getTouchY() / contentHeight;

                        // only a tap inside the button area of the last page opens the login
                        if (percentX >= 0.22 && percentX <= 0.78 && percentY >= 0.79 && percentY <= 0.86) {
                            // Stores false for the first-run flag, opens login, and finishes the
                            // host activity so that back does not return here.
                            PrefsHelper.getInstance(MyApplication.appContext).put(
                                    "SP_KEY_IS_FIRST", false);
                            navigateTo(LoginActivity.class);
                            getActivity().finish();
                        }

                    }
                });

            }
        }


    }
}
