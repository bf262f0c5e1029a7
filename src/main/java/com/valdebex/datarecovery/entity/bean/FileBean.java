/*
 * Holds one found file's path, name and size in bytes as they were when the object was built;
 * later changes to the file do not reach it. toString starts with the runtime class name, so a
 * Music prints as Music{...}.
 */
package com.valdebex.datarecovery.entity.bean;

/**
 * 一个找到的文件：路径、文件名、大小（字节）。Music 和 Video 也是它。
 */
public class FileBean {
    private String path;
    private String name;
    private long size;

    public FileBean(String path, String name, long size) {
        this.path = path;
        this.name = name;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{path='" + path + "', name='" + name + "', size=" + size + "}";
    }
}
