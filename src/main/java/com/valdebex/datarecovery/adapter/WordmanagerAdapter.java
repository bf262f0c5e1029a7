/*
 * Shows document FileBean items as file rows, taking path, name and size from the bean rather than
 * rereading the file, so the shown size stays as it was when the bean was built.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;

import com.valdebex.datarecovery.entity.bean.FileBean;

/**
 * 文档文件行列表。
 */
public class WordmanagerAdapter extends SelectFileAdapter<FileBean> {

    public WordmanagerAdapter(Context context) {
        super(context, false);
    }

    @Override
    protected String getPath(FileBean item) {
        return item.getPath();
    }

    @Override
    protected String getName(FileBean item) {
        return item.getName();
    }

    @Override
    protected long getSize(FileBean item) {
        return item.getSize();
    }
}
