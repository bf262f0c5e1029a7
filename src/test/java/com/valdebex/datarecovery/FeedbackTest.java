/*
 * Drives the feedback screen under Robolectric against the local test server from TestSupport,
 * covering text submission, attaching a picture behind the storage permission, and sharing the log
 * file. setUp builds a fresh, fully set-up activity for every test, and tearDown takes it through
 * pause, stop and destroy, so the controller and activity fields are the only state the tests
 * share. Submission and upload finish off the calling thread, so those tests poll with
 * TestSupport.waitUntil on a toast or a log line rather than asserting right after the click.
 */
package com.valdebex.datarecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdebex.datarecovery.util.LogcatHelper;
import com.valdebex.datarecovery.view.sonview.my.FeedbackActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built; the submission and upload steps
        // depend on it answering.
        TestSupport.startServer();
        // setup() runs create, start, postCreate, resume and visible, so views can be found and
        // clicked at once.
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        feedback = controller.get();
    }

    @After
    public void tearDown() {
        // Finishing the lifecycle here leaves no live activity behind for the next test.
        controller.pause().stop().destroy();
    }

    /** Empty and short feedback get a toast; 20 characters go to the server, whose message shows. */
    @Test
    public void sendFeedback() throws Exception {
        // Submission is sent for a logged-in user; each test file logs in with its own phone
        // number.
        TestSupport.login("13800240001");
        EditText text = feedback.findViewById(R.id.feeaback);
        feedback.findViewById(R.id.submission).performClick();
        // With an empty field the click only toasts and sends nothing.
        assertEquals("请填写宝贵意见", ShadowToast.getTextOfLatestToast());
        // This text is 19 characters (7, a comma, then 11), one short of the 20 the screen
        // accepts, so it is rejected with the length toast.
        text.setText("恢复照片很方便，希望以后支持更多文件类");
        feedback.findViewById(R.id.submission).performClick();
        assertEquals("请输入反馈内容（内容必须多于20个字）", ShadowToast.getTextOfLatestToast());
        // A rejected submission keeps the screen open.
        assertFalse(feedback.isFinishing());
        // Adding one character makes 20, which is sent to the server.
        text.setText("恢复照片很方便，希望以后支持更多文件类型");
        feedback.findViewById(R.id.submission).performClick();
        // The server's reply arrives asynchronously; the screen shows its message as a toast and
        // then finishes.
        TestSupport.waitUntil(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    /** Denying storage shows the settings dialog; a picked JPEG is uploaded to the object store and can be removed. */
    @Test
    public void feedbackPicture() throws Exception {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        feedback.findViewById(R.id.idjust).performClick();
        assertArrayEquals(perms, shadowOf(feedback).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered with request code 1, and EasyPermissions answers it by starting
        // its settings dialog holder activity.
        feedback.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = TestSupport.started(feedback);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        // The holder is built from the captured intent so that its rationale dialog is really
        // shown and its message can be read.
        ActivityController<AppSettingsDialogHolderActivity> holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        assertEquals("需要获取读取手机存储，是否打开设置",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        holder.pause().stop().destroy();

        // With the permission granted, the second click skips the request and opens the picker
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/feedback.jpg");
        photo.getParentFile().mkdirs();
        // A real 32 by 24 JPEG is written so that the bytes later downloaded from the store can be
        // compared to the file.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        feedback.findViewById(R.id.idjust).performClick();
        // The picker must ask for image content with request code 1; that code routes the result
        // back to the attach step.
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(1, picker.requestCode);
        // The file Uri is handed back as the picker result, and the close button becoming visible
        // shows the picture was attached.
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.close1).getVisibility());

        // The upload logs its download address under the tag "print"; waiting for that line means
        // the upload has finished.
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("print").stream().anyMatch(l -> l.msg.contains("下载地址")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("print");
        String msg = logs.stream().filter(l -> l.msg.contains("下载地址")).findFirst().get().msg;
        HttpURLConnection get = (HttpURLConnection) new URL(msg.substring(msg.indexOf("下载地址") + 4)).openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            // The object store must return exactly the bytes of the picked file.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        // Close removes the attachment and hides its button again.
        feedback.findViewById(R.id.close1).performClick();
        assertEquals(View.GONE, feedback.findViewById(R.id.close1).getVisibility());
    }

    /** The day's log file is shared to WeChat through the file provider; without it, 日志未生成. */
    @Test
    public void shareLog() {
        // The log file is expected to exist already after setup, under aleaderlog, named
        // leader-<name>.log from LogcatHelper.getFileName().
        File log = new File(Environment.getExternalStorageDirectory(), "aleaderlog/leader-" + LogcatHelper.getFileName() + ".log");
        assertTrue(log.isFile());
        feedback.findViewById(R.id.uploadlog).performClick();
        // The share goes to the WeChat package only, and the file travels as a content Uri of the
        // app's provider authority, not a file Uri.
        Intent share = TestSupport.started(feedback);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        assertEquals("com.valdebex.datarecovery.provider", stream.getAuthority());

        // Deleting the file makes the second click take the missing-log branch and toast instead
        // of sharing.
        assertTrue(log.delete());
        feedback.findViewById(R.id.uploadlog).performClick();
        assertEquals("日志未生成", ShadowToast.getTextOfLatestToast());
    }
}
