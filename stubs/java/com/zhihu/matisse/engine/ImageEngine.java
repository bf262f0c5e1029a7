// Stand-in for the Matisse image picker's ImageEngine, written for this app: the image loading
// hook the app implements (comm.MyGlideEngine); the stand-in picker does not call it.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
