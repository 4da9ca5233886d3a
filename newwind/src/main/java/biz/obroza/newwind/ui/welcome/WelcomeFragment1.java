/*
 * Supplies the welcome_fragment1 layout as the first page of WelcomeActivity's guide.
 */
package biz.obroza.newwind.ui.welcome;

import biz.obroza.newwind.R;
import biz.obroza.newwind.ui.base.BaseFragment;

public class WelcomeFragment1 extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_fragment1;
    }
}
