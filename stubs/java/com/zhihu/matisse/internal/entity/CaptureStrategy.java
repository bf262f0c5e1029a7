// Stand-in for the Matisse image picker's CaptureStrategy, written for this app: only holds the
// values the app passes (the stand-in picker has no camera capture).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
