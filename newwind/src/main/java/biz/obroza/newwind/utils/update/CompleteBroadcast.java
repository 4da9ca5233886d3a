/*
 * Listens for system download broadcasts and, when a finished download succeeded, passes the
 * downloaded file to ApkInstaller for installation. register must be called before broadcasts can
 * arrive, and unregister detaches the receiver. Notification-click broadcasts are received, but
 * onReceive acts only on completion.
 */
package biz.obroza.newwind.utils.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import java.io.File;
import java.net.URI;

public class CompleteBroadcast extends BroadcastReceiver {

    public void register(Context context) {
        // Both filters register the same receiver instance, so the single unregisterReceiver call
        // in unregister removes both.
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Falls back to id 0 if the extra is missing.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadApkId);
            Cursor c = downloadMgr.query(query);
            // An empty result, meaning the download id is unknown, installs nothing.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // The local URI column holds a URI string, which is turned into a java.net.URI
                    // and then into a File for the installer.
                    ApkInstaller.install(context, new File(URI.create(uriString)));
                }
            }
            c.close();
        }
    }
}
