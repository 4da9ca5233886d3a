/*
 * Binds and later clears the three view fields of ShareBottomDialogFragment. The constructor looks
 * each id up under the source view and assigns it to the target, and unbind nulls those fields and
 * drops the target, so unbind can succeed only once.
 */
package biz.obroza.newwind.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShareBottomDialogFragment_ViewBinding<T extends ShareBottomDialogFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ShareBottomDialogFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.shareTab1 = Utils.findRequiredView(source, R.id.shareTab1, "field 'shareTab1'");
        target.shareTab2 = Utils.findRequiredView(source, R.id.shareTab2, "field 'shareTab2'");
        target.shareDialogCancel = Utils.findRequiredView(source, R.id.shareDialogCancel, "field 'shareDialogCancel'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.shareTab1 = null;
        target.shareTab2 = null;
        target.shareDialogCancel = null;

        this.target = null;
    }
}
