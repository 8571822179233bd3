/*
 * Downloads a file through the system DownloadManager and, once the system reports a finished
 * download, hands the saved package to the installer. download() records the caller activity, flag
 * and file name, enqueues the request, keeps its id and only then registers the completion
 * receiver. onDownloadComplete() looks that id up and either reports failure or calls
 * installApk(). The receiver is unregistered on failure, on removal and at the start of install,
 * so each download() pairs with one registration.
 */
package com.quarinor.fxmall.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import java.io.File;

public class ApkDownloader {
    private Context context;
    private DownloadManager downloadManager;
    private long downloadId;
    private String fileName;
    private Activity activity;
    private boolean needUpdate;

    /**
     * Registered in download() and removed in onDownloadComplete() or installApk(); it ignores the
     * broadcast's extras and always re-queries by downloadId.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };


    public ApkDownloader(Context context) {
        this.context = context;
    }

    public void download(Activity activity, String url, String fileName, boolean needUpdate) {
        this.activity = activity;
        this.needUpdate = needUpdate;

        Logger.d(fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);//设置漫游状态下是否可以下载
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("示例商店");
        request.setDescription("正在下载中..."); // 状态栏显示信息设置
        request.setVisibleInDownloadsUi(true);   // 在系统下载界面显示下载条目
        request.setDestinationInExternalPublicDir(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
        this.fileName = fileName;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assert downloadManager != null;
        downloadId = downloadManager.enqueue(request);
        // Registered after enqueue so that downloadId and downloadManager are already set when the
        // handler first runs.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    // 下载完成
    private void onDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        // No row means the id no longer exists in the download table, so there is nothing to
        // install.
        if (cursor.moveToFirst()) {
            // 获取下载状态
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // ACTION_DOWNLOAD_COMPLETE arrives for any finished download, but the query always
            // reads this id; if this download is still pending or running, neither case matches
            // and the receiver stays registered for the next broadcast.
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    context.unregisterReceiver(downloadReceiver);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    installApk();
                    break;
            }
        } else {
            // the download was cancelled and removed
            context.unregisterReceiver(downloadReceiver);
        }
        cursor.close();
    }


    private void installApk() {
        try {
            // Unregistering comes first, so a failure later in the method leaves no receiver
            // behind.
            context.unregisterReceiver(downloadReceiver);
            // setDestinationInExternalPublicDir resolves the directory below the external storage root
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                    , fileName);

            Logger.d(file.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.quarinor.fxmall.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Logger.d(uri);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // Nothing starts if no activity handles the intent; request code 111 is used when
            // needUpdate is true and 112 otherwise, so the activity's onActivityResult can tell
            // the two apart.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (needUpdate) {
                    activity.startActivityForResult(intent, 111);
                } else {
                    activity.startActivityForResult(intent, 112);
                }
            }
        } catch (Exception e) {
            // Any failure, such as the provider rejecting the file path, is only logged and no
            // install starts.
            Logger.e(e.getMessage());
            e.printStackTrace();
        }
    }

}
