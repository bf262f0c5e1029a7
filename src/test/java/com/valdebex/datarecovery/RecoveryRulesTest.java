/*
 * Checks four recovery rules against app code run under Robolectric: ticking items in the document
 * list adapter, the scan's progress dialog, document lookup by type code, and copying a recovered
 * file into a target folder. The lookup and copy tests write real files to the emulated external
 * storage through RecoverySupport. The adapter and dialog tests need no files.
 */
package com.valdebex.datarecovery;

import static com.valdebex.datarecovery.RecoverySupport.read;
import static com.valdebex.datarecovery.RecoverySupport.text;
import static com.valdebex.datarecovery.RecoverySupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valdebex.datarecovery.adapter.SelectFileAdapter;
import com.valdebex.datarecovery.adapter.WordmanagerAdapter;
import com.valdebex.datarecovery.entity.bean.FileBean;
import com.valdebex.datarecovery.managerutli.FileManager;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExplainidActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecoveryRulesTest {

    /** A tap on a list item ticks it, a second tap unticks it; the map, the box and the callback agree. */
    @Test
    public void tapTogglesItem() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter has no RecyclerView here; the test calls onCreateViewHolder and
        // onBindViewHolder itself, so the item view exists without any layout pass.
        WordmanagerAdapter adapter = new WordmanagerAdapter(app);
        adapter.setDatas(Arrays.asList(new FileBean("/x/a.doc", "a.doc", 2048)));
        List<String> calls = new ArrayList<>();
        // Each callback is recorded as position, path and checked flag, so the final assertion
        // checks both order and values; the first tap gives "0 /x/a.doc true".
        adapter.setOnItemClickListener((position, path, checked) -> calls.add(position + " " + path + " " + checked));
        SelectFileAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        CheckBox box = holder.itemView.findViewById(R.id.check);
        assertEquals("a.doc", text(holder.itemView, R.id.name));

        holder.itemView.performClick();
        assertTrue(box.isChecked());
        // Selection is keyed by the file's path, not by its position.
        assertEquals(Boolean.TRUE, adapter.mSelectMap.get("/x/a.doc"));
        holder.itemView.performClick();
        assertFalse(box.isChecked());
        assertEquals(Boolean.FALSE, adapter.mSelectMap.get("/x/a.doc"));
        assertEquals(Arrays.asList("0 /x/a.doc true", "0 /x/a.doc false"), calls);

        // Setting the map directly and binding again shows that each bind draws the box from
        // mSelectMap rather than keeping the view's earlier state.
        adapter.mSelectMap.put("/x/a.doc", true);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(box.isChecked());
    }

    /** The scan's progress dialog shows its text and percent and closes. */
    @Test
    public void progressDialogCloses() {
        // The dialog needs a running activity as its context; setup drives the activity from
        // create through resume.
        ActivityController<ExplainidActivity> controller = Robolectric.buildActivity(ExplainidActivity.class).setup();
        Showdiog showdiog = new Showdiog().showlodebuffer(controller.get(), "正在检测");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在检测", text(dialog, R.id.lodetext));
        // Before any progress call the percent label reads 0%.
        assertEquals("0%", text(dialog, R.id.lodepercent));
        // One call updates both the label, as the number followed by %, and the bar's progress.
        showdiog.setprogress(88);
        assertEquals("88%", text(dialog, R.id.lodepercent));
        assertEquals(88, ((ProgressBar) dialog.findViewById(R.id.lodeprogress)).getProgress());
        showdiog.closedialog();
        assertFalse(dialog.isShowing());
        // Closing an already closed dialog must not throw, or the test fails here.
        showdiog.closedialog();
        controller.pause().stop().destroy();
    }

    /** Document type codes 0, 3, 4, 5, extensions in any case; other codes find nothing. */
    @Test
    public void documentTypeCodes() throws Exception {
        // Each file holds its own name as content, so its size in bytes is the name's length.
        // h.doc.bak checks that only the last extension counts. x.doc/y.txt makes a folder named
        // like a document; only the text file inside is expected, so the lookup must descend into
        // folders and list files only.
        for (String name : new String[]{"a.doc", "B.DOCX", "c.txt", "d.Pdf", "e.ppt", "f.PPTX", "g.xls", "h.doc.bak", "x.doc/y.txt"}) {
            write("Documents/" + name, name);
        }
        FileManager files = FileManager.getInstance(RuntimeEnvironment.getApplication());
        // The expected order puts B.DOCX before a.doc, as case-sensitive character order does,
        // with capitals first. g.xls and h.doc.bak appear under none of the tested codes.
        assertEquals(Arrays.asList("B.DOCX", "a.doc"), names(files.getFilesByTypes(0)));
        assertEquals(Arrays.asList("c.txt", "y.txt"), names(files.getFilesByTypes(3)));
        assertEquals(Arrays.asList("d.Pdf"), names(files.getFilesByTypes(4)));
        assertEquals(Arrays.asList("e.ppt", "f.PPTX"), names(files.getFilesByTypes(5)));
        assertEquals(Collections.emptyList(), names(files.getFilesByTypes(1)));
        assertEquals(Collections.emptyList(), names(files.getFilesByTypes(2)));
        // d.Pdf holds the five bytes of its own name, so getSize reports the file length in bytes:
        // 5.
        assertEquals(5, files.getFilesByTypes(4).get(0).getSize());
    }

    /** A recovered file is copied into a folder made for it; a taken name gets a free one, so nothing there is replaced. */
    @Test
    public void copyIntoMissingFolder() throws Exception {
        File source = write("DCIM/s.txt", "abc");
        File dir = new File(Environment.getExternalStorageDirectory(), "Restored/deep");
        // Neither Restored nor deep exists yet, so saveCacheTofile has to make both levels before
        // copying.
        SDCardUtil.saveCacheTofile(dir.getPath(), source.getPath(), RuntimeEnvironment.getApplication());
        assertEquals("abc", read(new File(dir, "s.txt")));
        // The source keeps its content, so the file is copied, not moved.
        assertEquals("abc", read(source));

        // A file already inside the target folder, copied into that same folder, keeps its content
        // and gains no numbered twin; the final listing has no t(1).txt.
        File inPlace = write(dir, "t.txt", "keep");
        SDCardUtil.saveCacheTofile(dir.getPath(), inPlace.getPath(), RuntimeEnvironment.getApplication());
        assertEquals("keep", read(inPlace));

        // two sources with one name both arrive, and the file already there keeps its content
        SDCardUtil.saveCacheTofile(dir.getPath(), write("Download/WeiXin/s.txt", "def").getPath(), RuntimeEnvironment.getApplication());
        // A clash gets a number counted up from 1 and put before the extension: the second s.txt
        // becomes s(1).txt and the third becomes s(2).txt.
        SDCardUtil.saveCacheTofile(dir.getPath(), write("Music/s.txt", "ghi").getPath(), RuntimeEnvironment.getApplication());
        assertEquals("abc", read(new File(dir, "s.txt")));
        assertEquals("def", read(new File(dir, "s(1).txt")));
        assertEquals("ghi", read(new File(dir, "s(2).txt")));
        // In the sorted listing '(' comes before '.', so the numbered copies come before s.txt.
        assertEquals(Arrays.asList("s(1).txt", "s(2).txt", "s.txt", "t.txt"), RecoverySupport.names(dir));
    }

    /**
     * Keeps the order FileManager returned, so the list assertions check the lookup's own order.
     */
    private static List<String> names(List<FileBean> beans) {
        List<String> names = new ArrayList<>();
        for (FileBean bean : beans) {
            names.add(bean.getName());
        }
        return names;
    }
}
