/*
 * Helpers shared by the recovery tests. They write and read UTF-8 files on emulated external
 * storage and list a folder in sorted order. They read a TextView's text from an activity, a
 * dialog or a view. They also reach, tap or check a RecyclerView row, forcing a layout when the
 * row is not bound yet.
 */
package com.valdebex.datarecovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the recovery screen tests share: files on external storage, list items, texts. */
final class RecoverySupport {
    private RecoverySupport() {
    }

    /** Writes a file under the given folder (made if missing) with the given text. */
    static File write(File dir, String path, String content) throws IOException {
        File file = new File(dir, path);
        // The relative path may hold folders, such as x.doc/y.txt, so missing parents are made
        // first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Writes a file under external storage. */
    static File write(String path, String content) throws IOException {
        return write(Environment.getExternalStorageDirectory(), path, content);
    }

    static String read(File file) throws IOException {
        // Decodes as UTF-8, matching write, so non-ASCII text survives the round trip.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static File publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /** The sorted file names in a folder; empty when it is missing. */
    static List<String> names(File dir) {
        // File.list returns null when the folder does not exist or cannot be read, hence the empty
        // result.
        String[] names = dir.list();
        if (names == null) {
            return Collections.emptyList();
        }
        // Natural String order compares UTF-16 code units, so it is case-sensitive and puts '('
        // before '.'.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    static String text(Activity activity, int id) {
        // The id must exist under this root and name a TextView; otherwise the cast or getText
        // throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Activity, Dialog and View each have their own findViewById, hence one overload per root
     * type.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The laid-out item view at an adapter position. */
    static View item(RecyclerView rv, int position) {
        // Runs posted main-thread work first, such as a pending adapter update, so the lookup sees
        // current data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // No holder means the list has not laid out yet. An exact 1080 by 1920 pass binds the
            // rows that fit, so the position must be among them.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            holder = rv.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    static void tap(RecyclerView rv, int position) {
        item(rv, position).performClick();
    }

    static boolean checked(RecyclerView rv, int position) {
        // Assumes the row layout has a CheckBox with id check.
        return ((CheckBox) item(rv, position).findViewById(R.id.check)).isChecked();
    }
}
