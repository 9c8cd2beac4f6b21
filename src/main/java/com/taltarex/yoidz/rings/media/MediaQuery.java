/*
 * Lists audio, image or video files from MediaStore on a new background thread, newest-modified
 * first. Rows are skipped when their file is gone, is 1024 bytes or smaller, or (for audio and
 * video) has a duration under one second. Each kept row becomes a MediaModel tagged with a flag: 1
 * for audio, 0 for image, 2 for video. The finished list is passed to the ResultCallback on the UI
 * thread. Helpers format durations as mm:ss or hh:mm:ss and ask the media scanner to index a path.
 */
package com.taltarex.yoidz.rings.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taltarex.yoidz.rings.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaQuery {

    /**
     * Called on the UI thread with the filtered list, which may be empty.
     */
    public interface ResultCallback {

        void onResult(ArrayList<MediaModel> models);
    }

    /**
     * Joins one "mime_type=?" per type with " or ", so the placeholder count always equals the
     * number of selection args. For example, three types give "mime_type=? or mime_type=? or
     * mime_type=?".
     */
    private static String buildMimeSelection(String[] mimeTypes) {
        StringBuilder selection = new StringBuilder("mime_type");
        int length = mimeTypes.length - 1;
        int count = 0;
        while (count < length) {
            selection.append("=? or ").append("mime_type");
            count++;
        }
        return selection.append("=?").toString();
    }

    /**
     * Null arguments make the method return silently with no callback. Otherwise it returns at
     * once and does the query on its own thread.
     */
    public static void queryAudio(final Activity activity, final ResultCallback callback) {
        if (null == activity || null == callback) {
            return;
        }
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The column names read with getColumnIndex below must appear in this projection.
            String[] exProjection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE
            };
            // An empty selection with no args matches every audio row. DATE_MODIFIED desc puts the
            // newest files first.
            Cursor cursor = activity.getContentResolver().query(
                    uri,
                    exProjection,
                    "",
                    new String[]{},
                    MediaStore.Audio.Media.DATE_MODIFIED + " desc"
            );
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 文件是否存在
                    File file = new File(path);
                    // Rows whose path no longer exists on disk are dropped.
                    if (!file.exists()) {
                        continue;
                    }
                    // 文件大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    // A size of 1024 is skipped and 1025 is kept.
                    if (size <= 1024) {
                        continue;
                    }
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (duration <= 0) {
                        continue;
                    }
                    String duringTxt = formatDuration(duration);
                    // formatDuration truncates to whole seconds, so durations from 1 to 999 ms
                    // print "00:00" and are dropped here. In practice a track must last at least
                    // one second.
                    if (duringTxt.equals("00:00")) {
                        continue;
                    }
                    // 跳过 flac 文件
                    if (path.endsWith(".flac")) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    model.setSizeV(size);
                    model.setSize(FileUtils.formatFileSize(size));
                    // Stores both the raw milliseconds and the mm:ss text.
                    model.setDuration(duration, duringTxt);
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.Media.MIME_TYPE)));
                    model.setFlag(1);
                    list.add(model);
                }
                cursor.close();
                // The list is handed over only after the cursor is closed. The list is not touched
                // again on this thread.
                activity.runOnUiThread(() -> callback.onResult(list));
            }
        }).start();
    }

    /**
     * Serves both as the selection args and, through buildMimeSelection, as the count of
     * placeholders. Adding a type here therefore keeps the query consistent.
     */
    private static final String[] imageMimeTypes = {
            "image/jpeg",
            "image/png",
            "image/jpg",
            "image/bmp",
            "image/webp"
    };

    public static void queryImages(final Activity activity, final ResultCallback callback) {
        if (null == activity || null == callback) {
            return;
        }
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] exProjection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            };
            // With the five types above, the selection is five "mime_type=?" terms joined by "or".
            Cursor cursor = activity.getContentResolver().query(
                    uri,
                    exProjection,
                    buildMimeSelection(imageMimeTypes),
                    imageMimeTypes,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc"
            );
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // 文件是否存在
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    // 文件大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    if (size <= 1024) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    model.setSizeV(size);
                    model.setSize(FileUtils.formatFileSize(size));
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Images.Media.MIME_TYPE)));
                    int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    // When MediaStore stores 0 for either dimension, both are read from the file
                    // header instead. That path also applies the EXIF rotation swap.
                    if (0 == width || 0 == height) {
                        int[]imageSize = ImageUtils.getImageSize(file.getPath());
                        width = imageSize[0];
                        height = imageSize[1];
                    }
                    model.setWidth(width);
                    model.setHeight(height);
                    model.setFlag(0);
                    list.add(model);
                }
                cursor.close();
                activity.runOnUiThread(() -> callback.onResult(list));
            }
        }).start();
    }

    /**
     * Applies the same existence, size and duration filters as queryAudio, without the flac check.
     * Width and height are taken straight from MediaStore.
     */
    public static void queryVideos(final Activity activity, final ResultCallback callback) {
        if (null == activity || null == callback) {
            return;
        }
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] exProjection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };
            Cursor cursor = activity.getContentResolver().query(
                    uri,
                    exProjection,
                    "",
                    new String[]{},
                    MediaStore.Video.Media.DATE_MODIFIED + " desc"
            );
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // 文件是否存在
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    // 视频大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    if (size <= 1024) {
                        continue;
                    }
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (duration <= 0) {
                        continue;
                    }
                    String duringTxt = formatDuration(duration);
                    if (duringTxt.equals("00:00")) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    model.setSizeV(size);
                    model.setSize(FileUtils.formatFileSize(size));
                    model.setDuration(duration, duringTxt);
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Video.Media.MIME_TYPE)));
                    model.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    model.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                    model.setFlag(2);
                    list.add(model);
                }
                cursor.close();
                activity.runOnUiThread(() -> callback.onResult(list));
            }
        }).start();
    }

    /**
     * 扫描多媒体文件
     */
    public static void scanMediaFile(final Context context, String path) {
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // No MIME type is passed. When the scan finishes, the callback broadcasts
        // ACTION_MEDIA_SCANNER_SCAN_FILE carrying the content uri the scanner produced.
        MediaScannerConnection.scanFile(context, new String[]{path},
                null, (scannedPath, uri) -> {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                });
    }

    /**
     * 时长格式化（分:秒）
     *
     * @param millis
     * @return mm:ss
     */
    public static String formatDuration(long millis) {
        // Minutes are not wrapped at 60. For example, 3725000 ms is 3725 s, giving 62 min 5 s and
        // "62:05".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.CHINA,"%02d:%02d", minutes, seconds);
    }

    // 时长格式化（时:分:秒）
    public static String formatDurationWithHours(long millis) {
        // For example, 3725000 ms becomes 1 h, 2 min, 5 s, which prints as "01:02:05".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;
        return String.format(Locale.CHINA,"%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Forwards int milliseconds to the long version.
     */
    public static String formatDurationWithHours(int millis) {
        return formatDurationWithHours((long) millis);
    }


}
