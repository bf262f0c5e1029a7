/*
 * Adapts audio-file Music items to the generic SelectFileAdapter, whose three hooks each read one
 * field (path, name or size) straight from the Music bean.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;

import com.valdebex.datarecovery.entity.bean.Music;

/**
 * 音频文件行列表。
 */
public class MusicmanagerAdapter extends SelectFileAdapter<Music> {

    public MusicmanagerAdapter(Context context) {
        super(context, false);
    }

    @Override
    protected String getPath(Music item) {
        return item.getPath();
    }

    @Override
    protected String getName(Music item) {
        return item.getName();
    }

    /**
     * The size is returned unchanged, in whatever unit Music stores it.
     */
    @Override
    protected long getSize(Music item) {
        return item.getSize();
    }
}
