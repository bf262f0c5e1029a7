/*
 * A FileBean marked as audio; it adds nothing but its type.
 */
package com.valdebex.datarecovery.entity.bean;

/**
 * 一个音频文件。
 */
public class Music extends FileBean {

    public Music(String path, String name, long size) {
        super(path, name, size);
    }
}
