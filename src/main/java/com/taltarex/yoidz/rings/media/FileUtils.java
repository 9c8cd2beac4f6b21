/*
 * Static helpers for files: readable size text, directory creation, deletion, size lookup, and
 * timestamp-based names with a random suffix.
 */
package com.taltarex.yoidz.rings.media;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    /**
     * 转变文件的大小格式
     *
     * @param fileS
     * @return 返回转变后的文本信息
     */
    public static String formatFileSize(long fileS) {
        // "#.00" always prints two decimals, and the unit steps at 1024, 1024² and 1024³. For
        // example, 500 gives "500.00B" and 3221225472 gives "3.00GB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS == 0) {
            return "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            // For example, 1536 / 1024 = 1.5, which prints as "1.50KB".
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 创建文件夹
     * @param path dir path
     * @return boolean
     */
    public static boolean ensureDirectory(String path) {
        // Returns true only when mkdirs creates the folder during this call. A folder that already
        // exists gives false.
        File dir = new File(path);
        if (!dir.exists()) {
            return dir.mkdirs();
        } else if (dir.isFile()) {
            return dir.mkdirs();
        } else {
            return false;
        }
    }

    /**
     * 删除文件
     * @param path target file path
     * @return boolean
     */
    public static boolean deleteFile(String path) {
        // A null or empty path, or a missing file, counts as already deleted and returns true.
        // False means only that delete itself failed.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 获取文件大小
     * @param file 文件
     * @return byte
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                // Takes the size from available() on a newly opened stream. The result stays 0 if
                // the file is missing or anything throws.
                size = fis.available();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 创建文件名
     * @return String
     */
    public static String createTimestampName() {
        // The result has the form yyyyMMdd_HHmmss, then "_", then a five-digit number.
        return formatTimestamp("yyyyMMdd_HHmmss");
    }

    /**
     * 时间戳格式化
     * @param format 格式
     * @return String
     */
    public static String formatTimestamp(String format) {
        // A null or empty pattern falls back to date-only "yyyyMMdd".
        if (TextUtils.isEmpty(format)) {
            format = "yyyyMMdd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String timestamp = sdf.format(Calendar.getInstance().getTime()) + "_";
        // 生成五位随机正整数
        int rand = (int) ((new Random().nextDouble()) * 90000) + 10000;
        return timestamp + rand;
    }
}
