/*
 * Builds two kinds of dialog from layouts: a two-button member prompt that reports which button
 * was pressed, and a progress dialog that cannot be cancelled. The prompt lives only inside
 * showgotovip and dismisses itself before calling the listener. The progress dialog and its views
 * are kept in fields, so the caller can push percentages through setprogress and then call
 * closedialog. setprogress needs showlodebuffer to have run first on the same instance, since that
 * call looks up the views it writes to.
 */
package com.valdebex.datarecovery.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdebex.datarecovery.R;

/**
 * 弹窗：开通会员/咨询专家的提示框，以及带进度的检测弹窗。
 */
public class Showdiog {

    private AlertDialog dialog;
    private ProgressBar lodeprogress;
    private TextView lodepercent;

    public interface OnClickListeners {
        void onCancel();

        void determine();
    }

    // 非会员提示：取消 -> onCancel，咨询专家 -> determine
    public void showgotovip(Context context, final OnClickListeners listeners) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gotovip, null);
        final AlertDialog vipdialog = new AlertDialog.Builder(context, R.style.TransparentDialog)
                .setView(view)
                .create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the prompt before its callback runs, so the listener never
                // sees it still on screen.
                vipdialog.dismiss();
                listeners.onCancel();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipdialog.dismiss();
                listeners.determine();
            }
        });
        vipdialog.show();
    }

    // 检测进度弹窗，不可取消
    public Showdiog showlodebuffer(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lodebuffer, null);
        ((TextView) view.findViewById(R.id.lodetext)).setText(text);
        lodeprogress = view.findViewById(R.id.lodeprogress);
        lodepercent = view.findViewById(R.id.lodepercent);
        dialog = new AlertDialog.Builder(context, R.style.TransparentDialog)
                .setView(view)
                .setCancelable(false)
                .create();
        // Starts bar and label at 0 before the dialog appears; a later setprogress(42) shows
        // "42%".
        setprogress(0);
        dialog.show();
        return this;
    }

    public void setprogress(int progress) {
        lodeprogress.setProgress(progress);
        // The value is not range-checked here; the ProgressBar limits what it draws to its own
        // range, while the label shows the number as given.
        lodepercent.setText(progress + "%");
    }

    public void closedialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
