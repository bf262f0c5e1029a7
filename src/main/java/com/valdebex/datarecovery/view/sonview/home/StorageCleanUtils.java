package com.valdebex.datarecovery.view.sonview.home;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class StorageCleanUtils {

    /**
     * Total size of the files as text, e.g. "512B", "1.5MB", "2.25GB" (1024 steps, up to two
     * decimals). Missing files count 0.
     */
    public static String getpathlistSize(List<String> paths) {
        long total = 0;
        for (String path : paths) {
            total += new File(path).length();
        }
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (total < 1024) {
            return total + "B";
        } else if (total < 1024L * 1024) {
            return format.format(total / 1024.0) + "KB";
        } else if (total < 1024L * 1024 * 1024) {
            return format.format(total / (1024.0 * 1024)) + "MB";
        }
        return format.format(total / (1024.0 * 1024 * 1024)) + "GB";
    }
}
