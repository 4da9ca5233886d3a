/*
 * Connects AccountMainFragment to its layout. The constructor looks up each required view in the
 * source by id, fills the fragment's five view fields, and attaches debounced click listeners that
 * forward to the fragment's handler methods. It keeps its own reference to every clickable view so
 * unbind can detach those listeners later. unbind clears the fragment fields, the listeners and
 * the target; a second call throws IllegalStateException.
 */
package biz.obroza.newwind.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountMainFragment_ViewBinding<T extends AccountMainFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to detect that it has already run.
     */
    protected T target;

    private View viewLoginState;
    private View viewLogoutLayout;
    private View viewBeanLayout;
    private View viewTreeLayout;
    private View viewProductLayout;
    private View viewAboutLayout;
    private View viewFeedbackLayout;

    @UiThread
    public AccountMainFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, and the description string
        // goes into that error message.
        view = Utils.findRequiredView(source, R.id.accountLoginStateTv, "field 'accountLoginStateTv' and method 'clickLoginStateTv'");
        target.accountLoginStateTv = Utils.castView(view, R.id.accountLoginStateTv, "field 'accountLoginStateTv'", TextView.class);
        viewLoginState = view;
        // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
        // handled, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoginStateTv();
            }
        });

        // These text views have no click handler, so a typed lookup is enough and no listener
        // reference is kept.
        target.accountPhoneTv = Utils.findRequiredViewAsType(source, R.id.accountPhoneTv, "field 'accountPhoneTv'", TextView.class);
        target.accountBeanNumTv = Utils.findRequiredViewAsType(source, R.id.accountBeanNumTv, "field 'accountBeanNumTv'", TextView.class);
        target.accountTreeNumTv = Utils.findRequiredViewAsType(source, R.id.accountTreeNumTv, "field 'accountTreeNumTv'", TextView.class);

        // The logout layout forwards to the same clickLoginStateTv as the login text; the fragment
        // decides what to do from the login state.
        view = Utils.findRequiredView(source, R.id.accountLogoutLayout, "field 'accountLogoutLayout' and method 'clickLoginStateTv'");
        target.accountLogoutLayout = view;
        viewLogoutLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoginStateTv();
            }
        });

        // The next five layouts are not fields on the fragment; only the listener is attached, and
        // a private reference is kept so unbind can remove it.
        view = Utils.findRequiredView(source, R.id.accountBeanLayout, "method 'clickBeanLayout'");
        viewBeanLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBeanLayout();
            }
        });

        view = Utils.findRequiredView(source, R.id.accountTreeLayout, "method 'clickTreeLayout'");
        viewTreeLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTreeLayout();
            }
        });

        view = Utils.findRequiredView(source, R.id.accountTabProductLayout, "method 'clickTabProduct'");
        viewProductLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTabProduct();
            }
        });

        view = Utils.findRequiredView(source, R.id.accountTabAboutLayout, "method 'clickTabAbout'");
        viewAboutLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTabAbout();
            }
        });

        view = Utils.findRequiredView(source, R.id.accountTabFeedbackLayout, "method 'clickTabFeedback'");
        viewFeedbackLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTabFeedback();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, when the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fragment's fields stops it from holding on to the destroyed view hierarchy.
        target.accountLoginStateTv = null;
        target.accountPhoneTv = null;
        target.accountBeanNumTv = null;
        target.accountTreeNumTv = null;
        target.accountLogoutLayout = null;

        // Each listener is removed because the anonymous listeners reference the target fragment;
        // the view references are then dropped.
        viewLoginState.setOnClickListener(null);
        viewLoginState = null;
        viewLogoutLayout.setOnClickListener(null);
        viewLogoutLayout = null;
        viewBeanLayout.setOnClickListener(null);
        viewBeanLayout = null;
        viewTreeLayout.setOnClickListener(null);
        viewTreeLayout = null;
        viewProductLayout.setOnClickListener(null);
        viewProductLayout = null;
        viewAboutLayout.setOnClickListener(null);
        viewAboutLayout = null;
        viewFeedbackLayout.setOnClickListener(null);
        viewFeedbackLayout = null;

        this.target = null;
    }
}
