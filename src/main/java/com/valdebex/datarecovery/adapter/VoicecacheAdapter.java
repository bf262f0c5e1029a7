/*
 * Shows voice file paths as file rows, with name and size read from the file at each path.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;

/**
 * 语音文件行列表（路径）。
 */
public class VoicecacheAdapter extends SelectFileAdapter<String> {

    public VoicecacheAdapter(Context context) {
        super(context, false);
    }

    @Override
    protected String getPath(String item) {
        return item;
    }
}
