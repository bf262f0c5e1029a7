/*
 * A FileBean marked as video; it adds nothing but its type.
 */
package com.valdebex.datarecovery.entity.bean;

/**
 * 一个视频文件。
 */
public class Video extends FileBean {

    public Video(String path, String name, long size) {
        super(path, name, size);
    }
}
