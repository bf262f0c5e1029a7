/*
 * Exercises the picture, document, music and video recovery screens on files written into external
 * storage with the RecoverySupport helpers. Each test seeds matching and non-matching files, waits
 * for the asynchronous scan to fill a count title or the tabs, selects rows and presses recovery.
 * A copy into the matching public directory happens only when the "ismember" flag or the per-type
 * free count ("music", "video") allows it; otherwise a gate dialog shows and the directory stays
 * empty. Those SharedUtil values are the state each test sets to switch between the gate and the
 * copy, and itemNames reads back the name label of every row.
 */
package com.valdebex.datarecovery;

import static com.valdebex.datarecovery.RecoverySupport.checked;
import static com.valdebex.datarecovery.RecoverySupport.item;
import static com.valdebex.datarecovery.RecoverySupport.names;
import static com.valdebex.datarecovery.RecoverySupport.publicDir;
import static com.valdebex.datarecovery.RecoverySupport.read;
import static com.valdebex.datarecovery.RecoverySupport.tap;
import static com.valdebex.datarecovery.RecoverySupport.text;
import static com.valdebex.datarecovery.RecoverySupport.write;
import static com.valdebex.datarecovery.TestSupport.started;
import static com.valdebex.datarecovery.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.sonview.home.filemanager.MusicmanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.filemanager.PicturemanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.filemanager.VideomanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.filemanager.WordmanagerActivity;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileRecoveryTest {

    /** Picture scan, select one and all, member gate, copy to Pictures, empty state; back and close. */
    @Test
    public void pictureRecoveryAndLeaving() throws Exception {
        // Subfolders count and the extension match ignores case, so a.jpg and Camera/b.PNG are
        // found while notes.txt is left out, giving the title count 2.
        write("DCIM/a.jpg", "A");
        write("DCIM/Camera/b.PNG", "B");
        write("DCIM/notes.txt", "not a picture");
        ActivityController<PicturemanagerActivity> controller =
                Robolectric.buildActivity(PicturemanagerActivity.class).setup();
        PicturemanagerActivity activity = controller.get();
        // The dialog showing straight after setup is the scan progress dialog; it must be hidden
        // once the count title appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> text(activity, R.id.tv_sign_in).equals("全部照片(2张)"));
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noviply).getVisibility());

        RecyclerView rv = activity.findViewById(R.id.rv);
        // Tapping row 0 selects only that row, and the selection label counts 1.
        tap(rv, 0);
        assertEquals("已选1张", text(activity, R.id.selectnumber));
        assertTrue(checked(rv, 0));
        assertFalse(checked(rv, 1));
        // Select all checks every row and turns the button text into cancel.
        activity.findViewById(R.id.selectcheck).performClick();
        assertEquals("取消", text(activity, R.id.selectcheck));
        assertTrue(checked(rv, 0) && checked(rv, 1));

        File pictures = publicDir(Environment.DIRECTORY_PICTURES);
        // Without the member flag the click opens a second, different dialog, the member gate, and
        // nothing is copied to Pictures.
        activity.findViewById(R.id.recovery).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotSame(progress, gate);
        assertTrue(gate.isShowing());
        assertEquals("非会员只能查看部分文件，开通会员或咨询专家即可恢复全部文件", text(gate, R.id.message));
        assertTrue(names(pictures).isEmpty());
        gate.dismiss();

        // Back returns false and opens a leave dialog instead of finishing; its confirm starts
        // ExpertActivity for the picture project and keeps this screen open.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog leave = ShadowDialog.getLatestDialog();
        assertNotSame(gate, leave);
        leave.findViewById(R.id.confirm).performClick();
        assertFalse(leave.isShowing());
        Intent expert = started(activity);
        assertEquals(ExpertActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("照片恢复", expert.getStringExtra("project"));
        assertFalse(activity.isFinishing());

        // With the member flag set, the same click copies both selected files under their own
        // names and content, then empties the list and shows the empty-state text.
        SharedUtil.putBoolean("ismember", true);
        activity.findViewById(R.id.recovery).performClick();
        assertEquals(Arrays.asList("a.jpg", "b.PNG"), names(pictures));
        assertEquals("A", read(new File(pictures, "a.jpg")));
        assertEquals("B", read(new File(pictures, "b.PNG")));
        assertEquals("恢复成功到" + pictures.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_date).getVisibility());
        assertEquals("未发现可恢复的图片", text(activity, R.id.tv_no_date));

        // Close opens the exit dialog, and its cancel button is the one that finishes this screen.
        activity.findViewById(R.id.imgclose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
    /** DOC, PDF, PPT and TXT tabs, DOC closes the progress dialog (also when its scan ends while the screen is paused), member gate, copy to Downloads, tab titles. */
    @Test
    public void documentRecovery() throws Exception {
        // e.xls fits none of the four tabs; a.doc and b.DOCX both go to DOC, c.pdf to PDF and
        // d.pptx to PPT, while TXT gets nothing.
        write("Documents/a.doc", "doc");
        write("Documents/b.DOCX", "docx");
        write("Documents/c.pdf", "pdf");
        write("Documents/d.pptx", "pptx");
        write("Documents/e.xls", "xls");
        // The lifecycle stops at pause before visible, so the scans can end while the screen is
        // paused; the progress dialog must still close after the later resume.
        ActivityController<WordmanagerActivity> controller =
                Robolectric.buildActivity(WordmanagerActivity.class).create().start().postCreate(null).resume().pause().visible();
        WordmanagerActivity activity = controller.get();
        Dialog progress = ShadowDialog.getLatestDialog();
        Map<String, View> tabs = new HashMap<>();
        // Each tab fragment hides its bufferid view once its scan is done; every pass records the
        // finished tabs by their "str" argument until all four are in the map.
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getView().findViewById(R.id.bufferid).getVisibility() == View.GONE) {
                    tabs.put(f.getArguments().getString("str"), f.getView());
                }
            }
            return tabs.size() == 4;
        });
        // Resume only after all tabs have finished, then wait for the progress dialog to close.
        controller.resume();
        waitUntil(() -> !progress.isShowing());

        assertEquals(Arrays.asList("a.doc", "b.DOCX"), itemNames(tabs.get("DOC")));
        assertEquals(Arrays.asList("c.pdf"), itemNames(tabs.get("PDF")));
        assertEquals(Arrays.asList("d.pptx"), itemNames(tabs.get("PPT")));
        View txt = tabs.get("TXT");
        assertEquals(View.VISIBLE, txt.findViewById(R.id.tv_no_date).getVisibility());
        assertEquals("未发现可清理的文档", text(txt, R.id.tv_no_date));
        assertEquals(View.GONE, txt.findViewById(R.id.rv).getVisibility());

        View doc = tabs.get("DOC");
        // Only a.doc is selected, so only a.doc may reach Downloads; the label uses the same
        // wording as the picture screen.
        tap(doc.findViewById(R.id.rv), 0);
        assertEquals("已选1张", text(doc, R.id.selectnumber));
        File downloads = publicDir(Environment.DIRECTORY_DOWNLOADS);
        doc.findViewById(R.id.recovery).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // Cancel in the gate closes it, copies nothing and keeps the screen open.
        gate.findViewById(R.id.cancel).performClick();
        assertTrue(names(downloads).isEmpty());
        assertFalse(activity.isFinishing());

        SharedUtil.putBoolean("ismember", true);
        doc.findViewById(R.id.recovery).performClick();
        assertEquals(Arrays.asList("a.doc"), names(downloads));
        assertEquals("doc", read(new File(downloads, "a.doc")));
        assertEquals("恢复成功到" + downloads.getPath(), ShadowToast.getTextOfLatestToast());

        ViewPager pager = activity.findViewById(R.id.viewpage);
        ArrayList<View> titles = new ArrayList<>();
        // The indicator title with text PPT is found by its text; clicking it moves the pager to
        // page 2 and paints that title in the theme color.
        activity.findViewById(R.id.magic_indicatortrade).findViewsWithText(titles, "PPT", View.FIND_VIEWS_WITH_TEXT);
        titles.get(0).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getColor(R.color.colorapptheme), ((TextView) titles.get(0)).getCurrentTextColor());
        controller.pause().stop().destroy();
    }

    /** Music scan, select, free count allows one copy to Music, the rest stays listed, then the gate. */
    @Test
    public void musicRecovery() throws Exception {
        // c.txt is not audio, so the title counts 2 files, with the audio unit word.
        write("Recordings/a.mp3", "a");
        write("Recordings/b.WAV", "b");
        write("Recordings/c.txt", "c");
        ActivityController<MusicmanagerActivity> controller =
                Robolectric.buildActivity(MusicmanagerActivity.class).setup();
        MusicmanagerActivity activity = controller.get();
        waitUntil(() -> text(activity, R.id.tv_sign_in).equals("全部音频(2个)"));
        RecyclerView rv = activity.findViewById(R.id.rv);
        tap(rv, 0);
        assertEquals("已选1个", text(activity, R.id.selectnumber));

        File music = publicDir(Environment.DIRECTORY_MUSIC);
        // A free count of 1 lets a non-member copy once; after the copy the count is 0.
        SharedUtil.putInt("music", 1);
        activity.findViewById(R.id.recovery).performClick();
        assertEquals(Arrays.asList("a.mp3"), names(music));
        assertEquals("a", read(new File(music, "a.mp3")));
        assertEquals(0, SharedUtil.getInt("music"));
        // The recovered row is removed from the list while b.WAV stays, so the empty-state text
        // remains hidden.
        assertEquals(Arrays.asList("b.WAV"), itemNames(activity.getWindow().getDecorView()));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_date).getVisibility());

        // Row 0 is now b.WAV; with the free count at 0 the gate shows and Music still holds only
        // a.mp3.
        tap(rv, 0);
        activity.findViewById(R.id.recovery).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("a.mp3"), names(music));
        controller.pause().stop().destroy();
    }

    /** Video scan, select all, free count allows the copy to Movies, empty state. */
    @Test
    public void videoRecovery() throws Exception {
        // Both the file in the Video subfolder and the .3gp in DCIM are found, giving a count of
        // 2.
        write("DCIM/Video/v1.mp4", "v1");
        write("DCIM/clip.3gp", "v2");
        ActivityController<VideomanagerActivity> controller =
                Robolectric.buildActivity(VideomanagerActivity.class).setup();
        VideomanagerActivity activity = controller.get();
        waitUntil(() -> text(activity, R.id.tv_sign_in).equals("全部视频(2张)"));
        activity.findViewById(R.id.selectcheck).performClick();

        File movies = publicDir(Environment.DIRECTORY_MOVIES);
        // A count of 1 covers the whole selected batch: both files are copied and the count ends
        // at 0.
        SharedUtil.putInt("video", 1);
        activity.findViewById(R.id.recovery).performClick();
        assertEquals(Arrays.asList("clip.3gp", "v1.mp4"), names(movies));
        assertEquals("v1", read(new File(movies, "v1.mp4")));
        assertEquals(0, SharedUtil.getInt("video"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_date).getVisibility());
        assertEquals("未发现可恢复的视频", text(activity, R.id.tv_no_date));
        controller.pause().stop().destroy();
    }

    /**
     * Returns the row names in adapter order, using RecoverySupport.item to get the view for each
     * position.
     */
    private static List<String> itemNames(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(text(item(rv, i), R.id.name));
        }
        return names;
    }
}
