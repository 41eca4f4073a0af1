/*
 * Downloads an APK with the system DownloadManager into the app's external Downloads folder, shows
 * its own progress notification and offers installation. downloadApk stores the Lua handle and
 * answers at once if a valid file is already there. Otherwise it queues the request and starts
 * monitorDownload, which polls the download's row on the main thread and finally calls the handle
 * with ok plus the path, or with an error. All static state is shared across calls, and instance
 * must be set by init or getInstance first, since downloadApk and installApk read it directly.
 */
package com.seltedor.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.seltedor.xmddzoppo.nearme.gamecenter.App;
import com.seltedor.xmddzoppo.nearme.gamecenter.R;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkDownloader {
    private static final String TAG = "ApkDownloader";

    private static ApkDownloader instance = null;

    private Cocos2dxActivity gameContext = null;

    /**
     * Allows one download at a time. It is set when a request is queued and cleared on every final
     * status in the monitor.
     */
    private static boolean s_isDownloading = false;

    private static int s_funcId = -1;
    
    /**
     * A fixed id, so every showNotification call updates the same notification instead of adding
     * another.
     */
    private static int s_notifyId = 491;

    public static ApkDownloader getInstance() {
        init();
        return instance;
    }

    public static void init(){
        System.out.println("ApkDownloader 初始化");
        if (instance == null) {
            instance = new ApkDownloader();
        }
        if( instance.gameContext == null){
            instance.gameContext = App.getInstance().getContext();
        }
    }

    public static void downloadApk(String url, String fileName, int funcId) {
        // Stored before the duplicate checks, so a call made during a running download makes that
        // running monitor report to the newer handle.
        s_funcId = funcId;

        //下载路径
        String filePath = instance.gameContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
        // An existing file that FileUtils accepts as a valid APK is reported as ok without
        // downloading again.
        if(FileUtils.isValidApk(filePath) ){
            Log.w(TAG, "filePath is exit = " + filePath);
            ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, packageJsonData("result","ok", "filePath", filePath));
            return;
        }

        if(s_isDownloading ){
            return;
        }

        // apk未下载成功, 应该原地删除
        FileUtils.deleteFile(filePath);

        s_isDownloading = true;
        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("桂林字牌下载中...");
        request.setDescription("正在下载最新版本");
        // The system's own download notification is hidden because showNotification draws a
        // progress bar instead.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        //设置下载的路径
        request.setDestinationInExternalFilesDir(instance.gameContext, Environment.DIRECTORY_DOWNLOADS, fileName);

        //获取DownloadManager
        DownloadManager downloadManager = (DownloadManager) instance.gameContext.getSystemService(Context.DOWNLOAD_SERVICE);

        //将下载请求加入下载队列
        long downloadId = downloadManager.enqueue(request);

        monitorDownload(downloadManager, downloadId, fileName);
    }

    /**
     * The check runs on the main looper and reschedules itself while the download is unfinished:
     * every 1 s when pending or paused, every 0.6 s while running. Each final path closes the
     * cursor, clears s_isDownloading and calls the Lua handle once.
     */
    private static void monitorDownload(final DownloadManager downloadManager, final long downloadId, final String fileName) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                //查询下载状态
                Cursor cursor = downloadManager.query(query);
                if(cursor != null && cursor.moveToFirst()) {
                    @SuppressLint("Range") int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if(status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_PAUSED) {
                        // 等待 1秒轮询一次
                        cursor.close();
                        handler.postDelayed(this, 1000);
                    } else if (status == DownloadManager.STATUS_RUNNING) {
                        @SuppressLint("Range") long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        @SuppressLint("Range") long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Percent done in integer math: 25,000,000 of 50,000,000 bytes gives 50. A
                        // total that is not above 0 shows 0.
                        int progress = totalBytes > 0 ? (int) ((downloadedBytes * 100) / totalBytes) : 0;
                        cursor.close();
                        // 更新下载进度，显示在通知栏中

                        showNotification(progress, "");

                        //每0.6秒轮询一次
                        handler.postDelayed(this, 600);
                    } else if(status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The path is rebuilt the same way as in downloadApk, so it matches where
                        // the request was told to write.
                        String filePath = instance.gameContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                        showNotification(100, filePath);
                        ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, packageJsonData("result","ok", "filePath", filePath));
                        cursor.close();
                        s_isDownloading = false;
                        return;
                    } else if(status == DownloadManager.STATUS_FAILED) {
                        // 下载失败，处理相应的错误
                        cursor.close();
                        s_isDownloading = false;
                        ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, packageJsonData("result", "error", "msg", "down failed"));
                        return;
                    } else {
                        cursor.close();
                        s_isDownloading = false;
                        ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, packageJsonData("result", "error", "msg", "down failed, unknown reason"));
                        return;
                    }
                } else {
                    // Reached when no row exists for this id; monitoring ends as a failure.
                    if(cursor != null) {
                        cursor.close();
                    }
                    s_isDownloading = false;
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, packageJsonData("result", "error", "msg", "down failed"));
                }
            }

        });
    }

    /**
     * On API 26+ it creates the low-importance channel on every call, which the system treats as a
     * no-op once the channel exists. It then posts or updates the progress notification. At 100 it
     * attaches a tap action that opens the package installer for filePath.
     */
    private static void showNotification(int progress, String filePath) {
        NotificationManager notificationManager = (NotificationManager) instance.gameContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //channelId和channelName都要跟CreateNotificationChannel中的一样
        String channelId = "glzp_download_apk";
        String channelName = "桂林字牌更新通知";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance.gameContext, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("桂林字牌下载中")
                .setContentText(progress + "% 已完成")
                .setProgress(100, progress, false);


        if(progress >= 100) {
            File downloadedFile = new File(filePath);
            Log.w(TAG, "glzp installApk" + downloadedFile.toString());
            Uri addressUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the file is shared as a content URI from a FileProvider whose
                // authority is the package name plus ".fileprovider", so a provider with that
                // authority must be declared. Older releases pass a plain file URI.
                addressUri = FileProvider.getUriForFile(instance.gameContext,instance.gameContext.getPackageName() + ".fileprovider",downloadedFile);
            } else {
                addressUri = Uri.fromFile(downloadedFile);
            }

            final Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(addressUri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI handed to it.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent pendingIntent = PendingIntent.getActivity(instance.gameContext, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Tapping the finished notification also dismisses it.
            builder.setAutoCancel(true);
        }

        notificationManager.notify(s_notifyId, builder.build());
    }

    /**
     * On API 26+ without the unknown-sources permission, it only opens this app's settings screen
     * and installs nothing. The caller must invoke it again after the user grants the permission.
     */
    public static void installApk(String filePath) {
        File downloadedFile = new File(filePath);

        // Below Android 8 installing from unknown sources needs no per-app permission.
        boolean installAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || instance.gameContext.getPackageManager().canRequestPackageInstalls();
        if (!installAllowed) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + instance.gameContext.getPackageName()));
            instance.gameContext.startActivity(intent);
        } else {
            Log.w(TAG, "glzp installApk" + downloadedFile.toString());
            Uri addressUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addressUri = FileProvider.getUriForFile(instance.gameContext,instance.gameContext.getPackageName() + ".fileprovider",downloadedFile);
            } else {
                addressUri = Uri.fromFile(downloadedFile);
            }

            final Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(addressUri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_GRANT_READ_URI_PERMISSION);
            instance.gameContext.startActivity(installIntent);
        }
    }

    /**
     * Builds a two-key JSON string. If a put fails, whatever pairs were stored so far are
     * returned.
     */
    private static String packageJsonData(String key1,String value1,String key2,String value2){
        JSONObject data = new JSONObject();
        try {
            data.put(key1, value1);
            data.put(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }
}
