/*
 * Last guide page: tapping go2MainTv records that the guide has been seen, then opens
 * MainActivity.
 */
package biz.obroza.newwind.ui.welcome;

import android.content.Intent;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.MyApplication;
import biz.obroza.newwind.ui.base.BaseFragment;
import biz.obroza.newwind.ui.main.MainActivity;

import butterknife.OnClick;

import com.fenrovio.common.utils.PrefsHelper;

public class WelcomeFragmet4 extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_fragment4;
    }

    @OnClick(R.id.go2MainTv)
    void go2Main() {
        PrefsHelper prefs = PrefsHelper.getInstance(MyApplication.applicationContext);
        // When no helper is returned, the flag stays set and the guide shows again on the next
        // launch.
        if (prefs != null) {
            // Clearing this flag makes SplashActivity skip the guide and go straight to
            // MainActivity on later launches.
            prefs.put("SP_KEY_V4_IS_FIRST", false);
        }
        startActivity(new Intent(getContext(), MainActivity.class));
        _mActivity.finish();
    }


}
