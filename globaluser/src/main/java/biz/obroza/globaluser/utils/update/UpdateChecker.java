/*
 * Checks the server for a newer build and offers to download it. check asks ApiClient for the
 * channel's latest version and reports the outcome to the listener. A newer versionCode also opens
 * a dialog whose confirm button hands the APK link to the system DownloadManager. destroy cancels
 * the request and the dialog and drops the activity.
 */
package biz.obroza.globaluser.utils.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import biz.obroza.globaluser.model.resp.RespUpdate;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.net.api.ApiClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.AppUtils;

import rx.Subscriber;
import rx.Subscription;

/**
 * 检查更新: 服务器上的版本比当前的新时弹出更新对话框, 立即更新时由系统下载安装包
 */
public class UpdateChecker {
    private Activity activity;
    private UpdateListener listener;
    private Subscription subscription;
    private MaterialDialog updateDialog;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 查询渠道的最新版本, delay 毫秒后回调结果
     */
    public void check(String channel, long delay) {
        // Cancels any earlier check so only the latest reports. The listener must be set first,
        // because every outcome calls it directly.
        ApiClient.unsubscribe(subscription);
        subscription = ApiClient.checkUpdate(channel, delay, new Subscriber<RespBase<RespUpdate>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request counts as no update.
                listener.onCheckResult(false);
            }

            @Override
            public void onNext(RespBase<RespUpdate> resp) {
                // An update needs code 0 and a strictly higher versionCode: server 12 against
                // installed 11 gives true, and equal codes give false. data is read only when code
                // is 0.
                boolean hasUpdate = resp.code == 0 && resp.data.versionCode > AppUtils.getVersionCode(activity);
                if (hasUpdate) {
                    showUpdateDialog(resp.data);
                }
                listener.onCheckResult(hasUpdate);
            }
        });
    }

    private void showUpdateDialog(final RespUpdate update) {
        // The later button has no handler and only closes the dialog; only the confirm button
        // starts a download.
        updateDialog = new MaterialDialog.Builder(activity)
                .title("发现新版本")
                .content("版本: " + update.versionName + "\n" + update.updateLog)
                .positiveText("立即更新")
                .negativeText("稍后更新")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        download(update);
                    }
                })
                .build();
        updateDialog.show();
    }

    private void download(RespUpdate update) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.downloadPath));
        // The system shows progress and a notice when done. The file goes to the app's external
        // Downloads folder, so version 2.1 becomes globaluser-2.1.apk. It is tagged as an APK, so
        // opening it offers installation.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "globaluser-" + update.versionName + ".apk");
        request.setMimeType("application/vnd.android.package-archive");
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public void destroy() {
        ApiClient.unsubscribe(subscription);
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        // Drops the activity reference; the checker is not meant to be used after this.
        activity = null;
    }

    public interface UpdateListener {
        void onCheckResult(boolean hasUpdate);
    }
}
