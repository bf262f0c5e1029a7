/*
 * Scans the external storage root recursively and picks files whose extension after the last dot,
 * lowercased, is in a set: images, audio, video, or one of four document groups. Each public
 * method builds its result from a fresh walk, so results reflect storage at call time and nothing
 * is cached. One instance per process holds the application context.
 */
package com.valdebex.datarecovery.managerutli;

import android.content.Context;
import android.os.Environment;

import com.valdebex.datarecovery.entity.bean.FileBean;
import com.valdebex.datarecovery.entity.bean.Music;
import com.valdebex.datarecovery.entity.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds files by extension (case-insensitive) by walking the whole external storage folder.
 * Every call walks again; callers run it off the main thread.
 */
public class FileManager {
    private static FileManager mInstance;
    private final Context mContext;

    private static final Set<String> IMAGE = exts("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final Set<String> MUSIC = exts("mp3", "wav", "flac", "aac", "m4a", "ogg", "amr");
    private static final Set<String> VIDEO = exts("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv");

    private FileManager(Context context) {
        // Stores the application context, so holding the singleton does not keep an activity
        // alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized FileManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FileManager(context);
        }
        return mInstance;
    }

    /** 所有图片文件的路径 */
    public List<String> getImageFolders() {
        List<String> paths = new ArrayList<>();
        for (File f : findFiles(IMAGE)) {
            paths.add(f.getPath());
        }
        return paths;
    }

    public List<Music> getMusics() {
        List<Music> musics = new ArrayList<>();
        for (File f : findFiles(MUSIC)) {
            musics.add(new Music(f.getPath(), f.getName(), f.length()));
        }
        return musics;
    }

    public List<Video> getVideos() {
        List<Video> videos = new ArrayList<>();
        for (File f : findFiles(VIDEO)) {
            videos.add(new Video(f.getPath(), f.getName(), f.length()));
        }
        return videos;
    }

    /** 文档类型: 0 DOC, 3 TXT, 4 PDF, 5 PPT; 其他类型返回空列表 */
    public List<FileBean> getFilesByTypes(int type) {
        Set<String> types;
        switch (type) {
            case 0:
                types = exts("doc", "docx");
                break;
            case 3:
                types = exts("txt");
                break;
            case 4:
                types = exts("pdf");
                break;
            case 5:
                types = exts("ppt", "pptx");
                break;
            default:
                return new ArrayList<>();
        }
        List<FileBean> beans = new ArrayList<>();
        for (File f : findFiles(types)) {
            beans.add(new FileBean(f.getPath(), f.getName(), f.length()));
        }
        return beans;
    }

    private List<File> findFiles(Set<String> extensions) {
        List<File> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), extensions, found);
        return found;
    }

    // 递归遍历文件夹，收集扩展名在集合里的文件（按名字排序，结果顺序固定）
    private void walk(File dir, Set<String> extensions, List<File> found) {
        // listFiles returns null for an unreadable folder or an I/O error, and such a folder is
        // skipped without notice.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Files compare by path and each subfolder is walked fully where it sorts, so for a.jpg,
        // folder b and c.jpg the result is a.jpg, then everything in b, then c.jpg.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, extensions, found);
            } else {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                // For Photo.JPG the part after the last dot is JPG, lowered to jpg and matched;
                // archive.tar.gz yields only gz, a file named .jpg still matches, and a name with
                // no dot is skipped. Locale.ROOT keeps the lowering the same in every locale.
                if (dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    found.add(f);
                }
            }
        }
    }

    private static Set<String> exts(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
