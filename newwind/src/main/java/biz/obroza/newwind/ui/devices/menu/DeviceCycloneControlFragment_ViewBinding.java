/*
 * Connects the fragment's annotated fields and click methods to views in the inflated layout. The
 * constructor looks up each required view and casts it into the matching field. It also attaches a
 * debouncing click listener that calls the fragment's handler, and keeps each clickable view in a
 * field here. unbind reverses this: it nulls the fragment's fields and detaches every listener. It
 * may be called only once.
 */
package biz.obroza.newwind.ui.devices.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceCycloneControlFragment_ViewBinding<T extends biz.obroza.newwind.ui.devices.menu.DeviceCycloneControlFragment>
    implements Unbinder {
    /**
     * Fragment being bound. It becomes null after unbind, which is how a second unbind is
     * detected.
     */
    protected T target;

    /**
     * These view fields exist only so unbind can remove their click listeners.
     */
    private View autoView;

    private View sleepView;

    private View uvView;

    private View strongView;

    private View backView;

    @UiThread
    public DeviceCycloneControlFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error naming the description string if the id is absent
        // from the layout, so every id used here must exist.
        view                        = Utils.findRequiredView(source, R.id.deviceControlAutoIv, "field \'deviceControlAutoIv\' and method \'clickAuto\'");
        target.deviceControlAutoIv  = Utils.castView(view, R.id.deviceControlAutoIv, "field \'deviceControlAutoIv\'", ImageView.class);
        autoView                    = view;
        // The debouncing listener drops extra clicks that arrive before the previous one is
        // handled, so a quick double tap calls clickAuto once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAuto();
            }
        });
        target.deviceControlAutoTv  = Utils.findRequiredViewAsType(source, R.id.deviceControlAutoTv, "field \'deviceControlAutoTv\'", TextView.class);
        view                        = Utils.findRequiredView(source, R.id.deviceControlSleepIv, "field \'deviceControlSleepIv\' and method \'clickSleep\'");
        target.deviceControlSleepIv = Utils.castView(view, R.id.deviceControlSleepIv, "field \'deviceControlSleepIv\'", ImageView.class);
        sleepView                   = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSleep();
            }
        });
        target.deviceControlSleepTv = Utils.findRequiredViewAsType(source, R.id.deviceControlSleepTv, "field \'deviceControlSleepTv\'", TextView.class);
        view                        = Utils.findRequiredView(source, R.id.deviceControlUvIv, "field \'deviceControlUvIv\' and method \'clickUv\'");
        target.deviceControlUvIv    = Utils.castView(view, R.id.deviceControlUvIv, "field \'deviceControlUvIv\'", ImageView.class);
        uvView                      = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUv();
            }
        });
        target.deviceControlUvTv    = Utils.findRequiredViewAsType(source, R.id.deviceControlUvTv, "field \'deviceControlUvTv\'", TextView.class);
        view                        = Utils.findRequiredView(source, R.id.deviceControlStrongIv, "field \'deviceControlStrongIv\' and method \'clickStrong\'");
        target.deviceControlStrongIv = Utils.castView(view, R.id.deviceControlStrongIv, "field \'deviceControlStrongIv\'", ImageView.class);
        strongView                  = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickStrong();
            }
        });
        target.deviceControlStrongTv = Utils.findRequiredViewAsType(source, R.id.deviceControlStrongTv, "field \'deviceControlStrongTv\'", TextView.class);
        // The back image is bound only to clickBack and has no fragment field.
        view                        = Utils.findRequiredView(source, R.id.backImg, "method \'clickBack\'");
        backView                    = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Nulling the fields stops the fragment from holding the old views. The fragment must
            // not use them after this.
            target.deviceControlAutoIv   = null;
            target.deviceControlAutoTv   = null;
            target.deviceControlSleepIv  = null;
            target.deviceControlSleepTv  = null;
            target.deviceControlUvIv     = null;
            target.deviceControlUvTv     = null;
            target.deviceControlStrongIv = null;
            target.deviceControlStrongTv = null;
            // Each listener is removed before its view reference is dropped, so the views no
            // longer reach the fragment through the handlers.
            autoView.setOnClickListener(null);
            autoView   = null;
            sleepView.setOnClickListener(null);
            sleepView  = null;
            uvView.setOnClickListener(null);
            uvView     = null;
            strongView.setOnClickListener(null);
            strongView = null;
            backView.setOnClickListener(null);
            backView   = null;
            this.target = null;
        }
    }
}
