/*
 * Shows video file paths in the picture-cell layout; each item is its own path.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;

/**
 * 视频格子列表（路径），Glide 显示视频帧。
 */
public class VideocacheAdapter extends SelectFileAdapter<String> {

    public VideocacheAdapter(Context context) {
        super(context, true);
    }

    @Override
    protected String getPath(String item) {
        return item;
    }
}
