package com.valdebex.datarecovery.entity.bean;

/**
 * 一个视频文件：路径、文件名、大小（字节）。
 */
public class Video {
    private String path;
    private String name;
    private long size;

    public Video(String path, String name, long size) {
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
        return "Video{path='" + path + "', name='" + name + "', size=" + size + "}";
    }
}
