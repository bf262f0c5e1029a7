/*
 * Shows image file paths as picture cells; each item is already its own path, so getPath returns
 * it unchanged.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;

/**
 * 图片格子列表（路径）。
 */
public class PicturecacheAdapter extends SelectFileAdapter<String> {

    public PicturecacheAdapter(Context context) {
        super(context, true);
    }

    @Override
    protected String getPath(String item) {
        return item;
    }
}
