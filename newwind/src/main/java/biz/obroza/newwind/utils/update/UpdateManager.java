/*
 * Checks a server for a newer app version, offers it in a dialog, and downloads and installs the
 * APK through the system DownloadManager. fetchUpdate, either directly or through checkUpdate,
 * which also shows a spinner, asks ApiClient for update info. When the returned versionCode
 * exceeds the installed one, showUpdateDialog offers the update. Its confirm button calls
 * installDownloaded, which reuses the download id stored in PrefStore under "updateId" plus the
 * versionCode or enqueues a new download and polls its progress. The atomic checking flag lets
 * only one check run at a time. release cancels both subscriptions, dismisses the dialogs and
 * clears the activity reference.
 */
package biz.obroza.newwind.utils.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import biz.obroza.newwind.model.resp.RespUpdate;
import biz.obroza.newwind.model.resp.base.RespBase;
import biz.obroza.newwind.api.ApiClient;
import biz.obroza.newwind.utils.PrefStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrovio.common.utils.AppUtils;
import com.fenrovio.common.utils.LogUtils;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UpdateManager {
    /**
     * Used to build every dialog and to reach system services; release sets it to null, after
     * which showUpdateDialog returns early.
     */
    private Activity activity;

    /**
     * Set by fetchUpdate's compareAndSet and cleared on error, on a non-zero response code, when
     * no newer version exists, or when the update dialog is dismissed.
     */
    public AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * True from the moment the update dialog is shown until one of its buttons is pressed;
     * isDownloading reports it.
     */
    AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Filled by a successful check; startDownload, showUpdateDialog and installDownloaded all read
     * it, so they need a check to have succeeded first.
     */
    RespUpdate updateInfo;
    /**
     * Holds the running update-check request; it is cancelled before each new check and in
     * release.
     */
    private Subscription downloadSubscription;
    private Subscription progressSubscription;

    /**
     * The dialogs are built lazily and kept. updateDialog is built only once, so later shows keep
     * the content of the first updateInfo until release clears it.
     */
    MaterialDialog updateDialog;
    MaterialDialog progressDialog;
    MaterialDialog checkingDialog;
    private UpdateCallback listener;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Precondition: updateInfo is set. The APK is named after its md5sum inside the app's external
     * downloads directory.
     */
    private void startDownload(DownloadManager downloadMgr, PrefStore prefStore) {
        Uri uri = Uri.parse(updateInfo.downloadPath);
        Request request = new Request(uri);
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, updateInfo.md5sum + ".apk");
        request.setTitle("空气地图");
        request.setDescription("下载完后请点击打开");
        request.setMimeType("application/vnd.android.package-archive");

        long id = downloadMgr.enqueue(request);
        // The id is keyed by versionCode, so installDownloaded can find this download again, while
        // a newer version gets a fresh key.
        prefStore.put("updateId" + updateInfo.versionCode, id);
        showDownloadProgress(id, downloadMgr);
    }

    public UpdateManager setListener(UpdateCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Treats size as kilobytes, for example 2560 / 1024 = 2.5, which is formatted as "2.5M".
     */
    String formatSize(int size) {
        DecimalFormat df = new DecimalFormat("0.0");
        Float finalVal = size / 1024.0f;
        return df.format(finalVal) + "M";
    }

    public void dismissChecking() {
        if (checkingDialog != null) {
            checkingDialog.dismiss();
        }
    }

    /**
     * Shows a determinate 0 to 100 dialog and polls DownloadManager for the given id until the
     * download reaches 100%, fails, or the user chooses to run it in the background.
     */
    public void showDownloadProgress(final long downloadId, final DownloadManager manager) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.progress(false, 100).progressNumberFormat("%1d/%2d").progressPercentFormat(NumberFormat.getPercentInstance());
        // Both branches make the dialog non-cancelable. Only a non-forced update gets the
        // background button, which closes the dialog and stops polling while DownloadManager keeps
        // downloading.
        if (updateInfo.forceUpdate) {
            builder.cancelable(false);
        } else {
            builder.cancelable(false);
            builder.positiveText("后台运行").onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    ApiClient.cancelSubscription(progressSubscription);
                }
            });
        }

        progressDialog = builder.build();
        progressDialog.show();
        // A previous poll is cancelled before the field is replaced, so two loops never drive the
        // dialog.
        ApiClient.cancelSubscription(progressSubscription);
        // 每10毫秒查询一次下载进度
        progressSubscription = Observable.interval(10l, 10l, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map((Long t) -> {
                    Float val = null;
                    Query query = new Query();
                    query.setFilterById(downloadId);

                    Cursor cursor = manager.query(query);

                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_FAILED) {
                            // The cursor is closed before throwing because the throw skips the
                            // close further down. The exception ends the stream in the error
                            // handler below.
                            cursor.close();
                            throw new IllegalStateException("download failed");
                        }
                        int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        int soFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        int total = cursor.getInt(totalIndex);
                        int soFar = cursor.getInt(soFarIndex);
                        // For example, 512 of 2048 bytes gives 25.0. This is float division, so a
                        // total of 0 gives NaN or infinity rather than an exception.
                        val = soFar * 100.f / total;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Null when no row matched, and the filter below drops it.
                    return val;
                })
                .filter((Float val) -> {
                    return val != null;
                })
                .distinctUntilChanged()
                .onBackpressureDrop()
                .subscribe((Float val) -> {
                    progressDialog.setProgress(val.intValue());
                    // When the download completes, the dialog closes and polling stops.
                    if (val.intValue() >= 100) {
                        progressDialog.dismiss();
                        ApiClient.cancelSubscription(progressSubscription);
                    }
                }, (Throwable e) -> {
                    // Reached when a download fails or a query throws, and polling ends with it.
                    LogUtils.log(e.getMessage());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * The spinner is not dismissed here. Callers close it with dismissChecking.
     */
    public void checkUpdate(String platform, long delay) {
        if (checkingDialog == null) {
            checkingDialog = new MaterialDialog.Builder(activity)
                    .content("正在检测...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false)
                    .build();
        }
        checkingDialog.show();
        fetchUpdate(platform, delay);
    }

    /**
     * Returns early if the activity is gone or finishing. Otherwise it shows the version and size
     * separated by three tabs, then a newline and the update log.
     */
    void showUpdateDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (updateDialog == null) {
            String vsn = "版本: " + updateInfo.versionName;
            String size = "大小: " + formatSize(updateInfo.size);
            String log = updateInfo.updateLog;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title("发现新版本").content((CharSequence) (vsn + (char) 0x9 + (char) 0x9 + (char) 0x9 + size + (char) 0xa + log));

            builder.dismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Dismissing the dialog ends the check, which lets the next fetchUpdate
                    // proceed.
                    checking.set(false);
                }
            });
            if (updateInfo.forceUpdate) {
                builder.cancelable(false);
                builder.positiveText("立即更新").onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The download or install starts before dismissal. Dismissing then clears
                        // checking through the dismiss listener.
                        installDownloaded();
                        dialog.dismiss();
                        downloading.set(false);
                    }
                });
            } else {
                builder.cancelable(false);
                builder.negativeText("稍后更新").onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        downloading.set(false);
                    }
                });
                builder.positiveText("立即更新").onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        installDownloaded();
                        dialog.dismiss();
                        downloading.set(false);
                    }
                });
            }
            updateDialog = builder.build();

        }
        updateDialog.show();
        // Set after each show, and cleared again by whichever button the user presses.
        downloading.set(true);

    }

    /**
     * If a check is already running, the listener is told false at once and no request is made.
     * The delay is passed through to ApiClient.
     */
    public void fetchUpdate(String platform, long delay) {
        if (checking.compareAndSet(false, true)) {
            ApiClient.cancelSubscription(downloadSubscription);
            downloadSubscription = ApiClient.checkUpdate(platform, delay, new Subscriber<RespBase<RespUpdate>>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable paramThrowable) {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    checking.set(false);
                }

                @Override
                public void onNext(RespBase<RespUpdate> resp) {
                    boolean flag = false;
                    // Only code 0 counts as success.
                    if (resp.code == 0) {
                        updateInfo = resp.data;
                        // For a newer version, checking stays true until the update dialog is
                        // dismissed, not when this callback returns.
                        if (updateInfo.versionCode > AppUtils.getVersionCode(activity)) {
                            showUpdateDialog();
                            flag = true;
                        } else {
                            checking.set(false);
                        }

                    } else {
                        checking.set(false);
                    }

                    // Reports true only when the update dialog was shown.
                    if (listener != null) {
                        listener.onResult(flag);
                    }

                }
            });

        } else {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    /**
     * Chooses how to get the APK. With no stored id, or no cursor or row, it starts a new
     * download. A successful download whose file still exists is installed, and one whose file is
     * missing is downloaded again. Any other status except running is removed and re-enqueued. A
     * running download is left alone, with no progress dialog. Any exception, including a failed
     * cast of the stored value, is logged and swallowed.
     */
    void installDownloaded() {
        try {
            DownloadManager downloadMgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            PrefStore prefStore = PrefStore.getInstance(activity, "obroza");
            Long id = (Long) prefStore.getObject("updateId" + updateInfo.versionCode);
            if (id == null) {
                startDownload(downloadMgr, prefStore);
            } else {
                Cursor cur = downloadMgr.query(new DownloadManager.Query().setFilterById(id));
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        int status = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            String uriString = cur.getString(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                            URI uri = URI.create(uriString);
                            File file = new File(uri);
                            if (file.exists()) {
                                ApkInstaller.install(activity, file);
                            } else {
                                startDownload(downloadMgr, prefStore);
                            }
                        } else if (status != DownloadManager.STATUS_RUNNING) {
                            downloadMgr.remove(id);
                            startDownload(downloadMgr, prefStore);
                        }
                    } else {
                        startDownload(downloadMgr, prefStore);
                    }
                    cur.close();
                } else {
                    startDownload(downloadMgr, prefStore);
                }
            }

        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }

    }

    public boolean isDownloading() {
        return downloading.get();
    }

    /**
     * Dialogs are nulled so they would be rebuilt, and any exception while dismissing them is
     * ignored.
     */
    public void release() {
        ApiClient.cancelSubscription(downloadSubscription);
        ApiClient.cancelSubscription(progressSubscription);

        try {
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog.cancel();
                updateDialog = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            }

            if (checkingDialog != null) {
                checkingDialog.dismiss();
                checkingDialog.cancel();
                checkingDialog = null;
            }

            activity = null;
        } catch (Exception e) {

        }
    }

    /**
     * Receives true only when a newer version was found and offered, and false for errors, no
     * update, or a check already in progress.
     */
    public interface UpdateCallback {
        void onResult(boolean hasUpdate);
    }
}
