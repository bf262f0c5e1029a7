/*
 * Lets the Matisse picker load its images through Glide; loadImage decodes each image at the
 * resizeX by resizeY size the picker passes in, not at the view's size.
 */
package com.valdebex.datarecovery.comm;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image loader, backed by Glide.
 */
public class MyGlideEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).override(resizeX, resizeY).into(imageView);
    }
}
