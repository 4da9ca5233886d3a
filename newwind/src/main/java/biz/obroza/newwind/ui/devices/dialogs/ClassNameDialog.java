/*
 * Builds a non-cancelable confirmation dialog whose positive button sends a leave-class request
 * for the held classId through ApiClient and reports the outcome, with the built MaterialDialog,
 * to a ResultCallback. The request runs on the RxJava io scheduler and its result arrives on the
 * Android main thread. A success also posts a ClassesChangeEvent on the default EventBus. The
 * negative button only dismisses. release cancels the request, drops the callback and tears down
 * the dialog, so the instance is not meant to be used afterwards.
 */
package biz.obroza.newwind.ui.devices.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;

import biz.obroza.newwind.model.event.school.ClassesChangeEvent;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.utils.ErrorMessages;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ClassNameDialog extends MaterialDialog.Builder {
    /**
     * Read only when the positive button is pressed, so setClassId after construction changes
     * which class the next request targets.
     */
    public String classId;
    ResultCallback callback;
    /**
     * Built once in the constructor and handed back in every callback, leaving the decision to
     * dismiss it to the caller.
     */
    MaterialDialog dialog;
    private Subscription subscription;

    public interface ResultCallback {
        public void onResult(MaterialDialog dialog, boolean result, String errorMsg);
    }

    /**
     * buildDialog runs before classId and callback are assigned; this works because the button
     * handlers read those fields only at click time.
     */
    public ClassNameDialog(Context context, String classId, ResultCallback callback) {
        super(context);
        buildDialog();
        this.classId = classId;
        this.callback = callback;
    }

    private void buildDialog() {
        dialog = this
                .title("")
                .content("")
                .positiveText("")
                .negativeText("")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {
                        modifyClassName();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {
                        materialDialog.dismiss();
                    }
                }).build();
    }

    public void modifyClassName() {
        // Hands any earlier request's subscription to ApiClient.cancelSubscription before
        // replacing it, so the field always refers to the newest request.
        ApiClient.cancelSubscription(subscription);
        subscription = (
                ApiClient.leaveSchoolClass(classId)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RespBase>() {
                            @Override
                            public void call(RespBase baseResp) {
                                // A code of 0 counts as success; any other code is turned into a
                                // message from the server msg and code by
                                // ErrorMessages.fromResponse.
                                if (baseResp.code == 0) {
                                    // The event carries the classId and false, and is posted
                                    // before the callback runs.
                                    EventBus.getDefault().post(new ClassesChangeEvent(classId, false));
                                    callback.onResult(dialog, true, "");
                                } else {
                                    callback.onResult(dialog, false, ErrorMessages.fromResponse(baseResp.msg, baseResp.code));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // Transport or parsing failures reach the same callback shape with
                                // result false and a message built from the Throwable.
                                callback.onResult(dialog, false, ErrorMessages.fromThrowable(e));
                            }
                        })
        );
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Cancels the request first, then clears the callback, then dismisses, cancels and nulls the
     * dialog; the null check makes a repeated call skip the dialog teardown.
     */
    public void release() {
        ApiClient.cancelSubscription(subscription);
        callback = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }
}
