package com.valdebex.datarecovery.entity.bean;

/**
 * 一个文档文件：路径、文件名、大小（字节）。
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
        return "FileBean{path='" + path + "', name='" + name + "', size=" + size + "}";
    }
}
