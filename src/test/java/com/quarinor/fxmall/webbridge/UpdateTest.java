/*
 * Robolectric tests of the bridge's update actions. The first test starts a second ShopServer
 * whose settings announce version V2.0. It checks that updateApp shows a MaterialDialog with the
 * version_name text and that the positive button enqueues exactly one DownloadManager request for
 * app.apk. Faking a finished download must then start the package installer for result. A custom
 * shadow gives that request a file destination under public storage. The second test checks that
 * getVersion against the default server answers the current version without any dialog.
 */
package com.quarinor.fxmall.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.quarinor.fxmall.ShopTestBase;
import com.quarinor.fxmall.view.WebViewActivity;
import com.quarinor.fxmall.view.views.X5WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import shopserver.ShopServer;

public class UpdateTest extends ShopTestBase {

    /** A device keeps legacy storage for a target-27 app, where any public folder may be named. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Override
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // mkdirs makes sure the folder exists. Its result is not checked, since the
            // destination is only recorded, not written.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // Sets the destination through the real request, so ShadowRequest.getDestination
            // returns this file URI with subPath as its last segment.
            return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), subPath));
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void aNewerVersionOffersTheDownloadWhichOpensTheInstallerWhenDone() throws Exception {
        Path settings = Files.createTempFile("shop", ".properties");
        String shipped = new String(Files.readAllBytes(Paths.get("stubs/shopserver/settings.properties")), "UTF-8");
        // The shipped settings get three extra lines for the newer server: version, version_name
        // as the dialog text, and last_modify, which appears in the file name.
        Files.write(settings, (shipped + "\nversion=V2.0\nversion_name=2.0 is out\nlast_modify=0612\n").getBytes("UTF-8"));
        ShopServer newer = ShopServer.start(0, settings);
        try {
            // Points the app at the newer server for this test.
            System.setProperty("fxmall.server", newer.url());
            WebViewActivity page = openPage("{\"url\":\"" + newer.url() + "goods.html\"}");
            callFromPage(webOf(page), "updateApp", null);
            // The version check runs in the background, so the test waits until the latest dialog
            // is a MaterialDialog.
            await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("2.0 is out", dialog.getContentView().getText().toString());
            Context app = RuntimeEnvironment.getApplication();
            dialog.getActionButton(DialogAction.POSITIVE).performClick();

            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
            assertEquals(1, downloads.getRequestCount());
            DownloadManager.Request request = null;
            // The request id is not known here, so ids are scanned from 0. The count of 1 just
            // checked ensures the loop finds that one request.
            for (long id = 0; request == null; id++) {
                request = downloads.getRequest(id);
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
            assertEquals(newer.url() + "app.apk", shadowRequest.getUri().toString());
            // The file name is "fmall" + last_modify + ".apk", which gives "fmall0612.apk" for the
            // value written above.
            assertEquals("fmall0612.apk", shadowRequest.getDestination().getLastPathSegment());

            // Registers a made-up activity that handles ACTION_VIEW for the APK MIME type in the
            // default category. This lets the app's install intent resolve.
            ComponentName installer = new ComponentName("installer", "Installer");
            IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
            apk.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
            // The shadow request is marked successful before the completion broadcast. Without
            // this, the completion broadcast would report a download that never succeeded.
            shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
            // The installer is started for result with request code 112.
            assertEquals(112, shadowOf(page).getNextStartedActivityForResult().requestCode);
        } finally {
            newer.stop();
        }
    }

    @Test
    public void getVersionAnswersTheCurrentVersion() {
        WebViewActivity page = openPage("{\"url\":\"" + server.url() + "goods.html\"}");
        X5WebView web = webOf(page);
        callFromPage(web, "getVersion", null);
        // The answer arrives asynchronously, so the test waits for it before parsing it as JSON.
        await(() -> answer(web) != null);
        JSONObject version = JSONObject.parseObject(answer(web).toString());
        assertEquals("1.0", version.getString("currentV"));
        assertEquals("已是最新版本", version.getString("content"));
        // A version that is already current answers in the page's callback and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
