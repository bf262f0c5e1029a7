/*
 * Checks the about, contact and web pages plus public helpers: FileUtil's cache-to-image and
 * delete methods, the pseudo device id, the clipboard copy and the view snapshot. assertOpensPage
 * is the shared check that a click starts WebviewActivity with the expected "title" and "url"
 * extras, and TERMS and PRIVACY are the two asset pages that both the about and contact screens
 * link to. Each test builds its own activity, and any SharedUtil value the screen reads (appStore,
 * android_id) is set before that code runs.
 */
package com.valdebex.datarecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.main.activity.WebviewActivity;
import com.valdebex.datarecovery.view.main.fragment.HomeFragment;
import com.valdebex.datarecovery.view.sonview.home.FileUtil;
import com.valdebex.datarecovery.view.sonview.my.AboutActivity;
import com.valdebex.datarecovery.view.sonview.my.ContactmeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** About, contact and web pages, and the public helpers. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String TERMS = "file:///android_asset/userpolicy.html";
    private static final String PRIVACY = "file:///android_asset/privacypolicy.html";

    /**
     * Clicks the view and reads the last started intent through TestSupport.started, so it must
     * run right after the click with no other start in between.
     */
    private static void assertOpensPage(Activity activity, int id, String title, String url) {
        activity.findViewById(id).performClick();
        Intent intent = TestSupport.started(activity);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /** The version carries the channel's prefix; terms and privacy open the web page. */
    @Test
    public void aboutShowsVersionAndPolicies() {
        // The version label is computed when the activity is created, so the channel is stored
        // first; 应用宝 gives the prefix "y", and a new activity is built after switching to "OSS",
        // which gives "oss".
        SharedUtil.putString("appStore", "应用宝");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("y1.0.0", ((TextView) about.findViewById(R.id.versionnametext)).getText().toString());
        assertOpensPage(about, R.id.rl1, "数据恢复服务条款", TERMS);
        assertOpensPage(about, R.id.rl2, "数据恢复隐私政策", PRIVACY);
        SharedUtil.putString("appStore", "OSS");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("oss1.0.0", ((TextView) about.findViewById(R.id.versionnametext)).getText().toString());
    }

    /** QQ and e-mail go to the clipboard; the policy links open the web page. */
    @Test
    public void contactCopiesAndLinks() {
        ContactmeActivity contact = Robolectric.buildActivity(ContactmeActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // The click copies the support QQ number to the clipboard and toasts; the e-mail click
        // replaces the clip.
        contact.findViewById(R.id.saveweixin).performClick();
        assertEquals("100000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("客服QQ复制成功", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.emailid).performClick();
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("《数据恢复隐私政策》", ((TextView) contact.findViewById(R.id.privacy)).getText().toString());
        assertOpensPage(contact, R.id.privacy, "数据恢复隐私政策", PRIVACY);
        assertOpensPage(contact, R.id.userpolicy, "数据恢复服务条款", TERMS);
    }

    /** The web page shows its title and loads its url; close leaves. */
    @Test
    public void webPageLoadsUrl() {
        Intent intent = new Intent().putExtra("title", "数据恢复隐私政策").putExtra("url", PRIVACY);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("数据恢复隐私政策", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The WebView shadow records the last URL passed to loading, which must be the "url"
        // extra.
        assertEquals(PRIVACY, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.imgclose).performClick();
        assertTrue(page.isFinishing());
    }

    /** WeChat cache files saved as images, and the delete helpers. */
    @Test
    public void fileUtilSavesAndDeletes() throws Exception {
        // A fake WeChat cache folder "sns" is made under the root the helpers scan.
        File cache = new File(FileUtil.WE_CHAT_FILE_PATH_ROOTS, "sns");
        cache.mkdirs();
        File snsb = new File(cache, "snsb_1");
        File other = new File(cache, "other_2");
        File jpg = new File(cache, "photo.jpg");
        // 2500 bytes ending in 7, so a truncated or empty copy would fail the byte comparison.
        byte[] data = new byte[2500];
        data[2499] = 7;
        for (File f : new File[]{snsb, other, jpg}) {
            Files.write(f.toPath(), data);
        }
        File saved = new File(FileUtil.WE_CHAT_IMAGE_FILE_SAVE_PATH);
        // saveCacheToImage copies only the snsb_-prefixed file, adding .jpg; other_2 is skipped.
        FileUtil.saveCacheToImage(snsb.getPath(), RuntimeEnvironment.getApplication());
        FileUtil.saveCacheToImage(other.getPath(), RuntimeEnvironment.getApplication());
        assertArrayEquals(data, Files.readAllBytes(new File(saved, "snsb_1.jpg").toPath()));
        assertFalse(new File(saved, "other_2.jpg").exists());
        // saveCacheToImages copies any file; a name that already ends in .jpg keeps it rather than
        // gaining another.
        FileUtil.saveCacheToImages(other.getPath(), RuntimeEnvironment.getApplication());
        FileUtil.saveCacheToImages(jpg.getPath(), RuntimeEnvironment.getApplication());
        assertArrayEquals(data, Files.readAllBytes(new File(saved, "other_2.jpg").toPath()));
        assertTrue(new File(saved, "photo.jpg").exists());

        // deleteFile returns false for a directory and true for a file; deleteemptyfolderFile
        // refuses a non-empty folder and removes an empty one.
        assertFalse(FileUtil.deleteFile(cache.getPath()));
        assertTrue(FileUtil.deleteFile(jpg.getPath()));
        assertFalse(FileUtil.deleteemptyfolderFile(cache.getPath()));
        File empty = new File(cache, "empty");
        empty.mkdir();
        assertTrue(FileUtil.deleteemptyfolderFile(empty.getPath()));
        // deleteDir removes the whole tree, root included.
        FileUtil.deleteDir(FileUtil.WE_CHAT_FILE_PATH_ROOTS);
        assertFalse(new File(FileUtil.WE_CHAT_FILE_PATH_ROOTS).exists());
    }

    /** The device id, the clipboard helper and the view snapshot. */
    @Test
    public void publicHelpers() {
        // BRAND is set by reflection so the id is built from a fixed value.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "google");
        String id = HomeFragment.getPesudoUniqueID();
        // With no stored android_id the id starts with "null" and is 17 characters; storing "abc"
        // replaces only those first 4, so the other 13 stay the same.
        assertTrue(id, id.startsWith("null"));
        assertEquals(17, id.length());
        assertEquals('6', id.charAt(5));
        SharedUtil.putString("android_id", "abc");
        assertEquals("abc" + id.substring(4), HomeFragment.getPesudoUniqueID());

        ContactmeActivity contact = Robolectric.buildActivity(ContactmeActivity.class).setup().get();
        ContactmeActivity.copyToClipboard(contact, "x1");
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("x1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        View view = contact.findViewById(R.id.privacys);
        // The snapshot bitmap has exactly the laid-out size of the view.
        Bitmap bitmap = contact.saveBitmapFile(view);
        assertEquals(view.getWidth(), bitmap.getWidth());
        assertEquals(view.getHeight(), bitmap.getHeight());
    }
}
