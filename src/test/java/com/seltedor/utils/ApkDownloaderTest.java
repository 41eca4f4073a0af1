/*
 * Walks ApkDownloader through one scenario on a Robolectric Glzp activity. An existing valid APK
 * is reported to Lua at once. A truncated one is deleted and downloaded again through
 * DownloadManager, with progress shown as notification 491. A paused download reports nothing,
 * success reports the path, and failure reports an error. Last, it checks installApk with and
 * without install permission and on an older API level.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;
import com.seltedor.xmddzoppo.nearme.gamecenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private static final String URL = "http://localhost/game.apk";
    private static final String PROVIDER_URI = "content://com.seltedor.xmddzoppo.nearme.gamecenter.fileprovider/download/game.apk";

    /**
     * Writes a zip holding an AndroidManifest.xml entry, which is what FileUtils.isValidApk looks
     * for. The parent folders are created first because the downloads folder may not exist yet.
     */
    private static void writeApk(File apk) throws Exception {
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[64]);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[256]);
        }
    }

    private static String lastCall() {
        List<String> calls = Cocos2dxLuaJavaBridge.CALLS;
        return calls.get(calls.size() - 1);
    }

    /**
     * Returns the shadow of the newest enqueued request, so the test can set its status and sizes.
     */
    private static ShadowDownloadManager.ShadowRequest lastRequest(DownloadManager dm) {
        ShadowDownloadManager shadow = shadowOf(dm);
        return shadowOf(shadow.getRequest(shadow.getRequestCount() - 1));
    }

    @Test
    public void downloadsChecksAndInstallsTheApk() throws Exception {
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        // JSONObject writes each / in a string as \/, so the expected text escapes the path the
        // same way.
        String ok = "call 12 {\"result\":\"ok\",\"filePath\":\"" + apk.getPath().replace("/", "\\/") + "\"}";

        writeApk(apk);
        ApkDownloader.downloadApk(URL, "game.apk", 12);
        assertEquals(ok, lastCall());

        // Halving the file cuts off the zip's central directory at its end, so it no longer opens
        // as an archive and is deleted before the new download starts.
        new RandomAccessFile(apk, "rw").setLength(apk.length() / 2);
        ApkDownloader.downloadApk(URL, "game.apk", 12);
        assertFalse(apk.exists());
        ShadowDownloadManager.ShadowRequest request = lastRequest(dm);
        assertTrue(request.getDestination().getPath().endsWith("/Download/game.apk"));

        // 50 of 200 bytes shows as 25 percent in the progress notification once the main looper
        // runs.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        shadowOf(Looper.getMainLooper()).idle();
        Notification progress = shadowOf(nm).getNotification(491);
        assertEquals(R.drawable.icon, progress.getSmallIcon().getResId());
        assertEquals(25, progress.extras.getInt(Notification.EXTRA_PROGRESS));

        // While a download is running, another downloadApk leaves the partial 50-byte file in
        // place. Pausing for 600 ms then sends nothing to Lua.
        Files.write(apk.toPath(), new byte[50]);
        ApkDownloader.downloadApk(URL, "game.apk", 12);
        assertTrue(apk.exists());
        int calls = Cocos2dxLuaJavaBridge.CALLS.size();
        request.setStatus(DownloadManager.STATUS_PAUSED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(calls, Cocos2dxLuaJavaBridge.CALLS.size());

        // A valid APK written before the success status lets the finished download report ok. The
        // notification tap then opens the file through the FileProvider content URI.
        writeApk(apk);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ok, lastCall());
        Intent tap = shadowOf(shadowOf(nm).getNotification(491).contentIntent).getSavedIntent();
        assertEquals(PROVIDER_URI, tap.getData().toString());

        apk.delete();
        ApkDownloader.downloadApk(URL, "game.apk", 12);
        // Marking the fresh request as failed is enough for the next looper pass to report the
        // error.
        lastRequest(dm).setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call 12 {\"result\":\"error\",\"msg\":\"down failed\"}", lastCall());

        // Without permission to install unknown apps, installApk opens that settings page for this
        // package instead of the installer.
        ApkDownloader.installApk(apk.getPath());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // On API 25 the install starts straight away with the provider URI. SDK_INT is restored at
        // once, so the later steps run on the newer level again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        ApkDownloader.installApk(apk.getPath());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        assertEquals(PROVIDER_URI, shadowOf(app).getNextStartedActivity().getDataString());

        // Granting the permission makes installApk start the installer itself.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ApkDownloader.installApk(apk.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(PROVIDER_URI, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        controller.pause().stop().destroy();
    }
}
