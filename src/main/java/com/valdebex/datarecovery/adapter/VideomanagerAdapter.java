/*
 * Shows Video items in the picture-cell layout, using only each item's path; name and size are not
 * displayed there.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;

import com.valdebex.datarecovery.entity.bean.Video;

/**
 * 视频格子列表。
 */
public class VideomanagerAdapter extends SelectFileAdapter<Video> {

    public VideomanagerAdapter(Context context) {
        super(context, true);
    }

    @Override
    protected String getPath(Video item) {
        return item.getPath();
    }
}
