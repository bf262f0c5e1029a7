/*
 * Shows a loading dialog from the dialog_buffer layout, optionally with a gold background, and
 * lets the same instance close it later. The show methods return this, so a caller can show the
 * dialog and keep the handle in one expression; closedialog acts on the last dialog shown.
 */
package com.valdebex.datarecovery.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valdebex.datarecovery.R;

/**
 * 加载中弹窗（普通与金色两种）。
 */
public class Showbuffer {

    private AlertDialog dialog;

    public Showbuffer showdialoggolden(Context context) {
        return show(context, true);
    }

    public Showbuffer showdialog(Context context) {
        return show(context, false);
    }

    private Showbuffer show(Context context, boolean golden) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buffer, null);
        if (golden) {
            view.findViewById(R.id.buffer_root)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.colorgold));
        }
        dialog = new AlertDialog.Builder(context, R.style.TransparentDialog)
                .setView(view)
                .create();
        dialog.show();
        return this;
    }

    public void closedialog() {
        // Does nothing before any show, or when the dialog is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
