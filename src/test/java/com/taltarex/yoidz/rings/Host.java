/*
 * Plays the device's part in Robolectric tests. prepare() clears the shared media and player
 * lists, then registers MediaStore under the "media" authority; addToStore() later appends rows
 * that MediaStore.query reads back on every query. The shadow player's create listener records
 * each MediaPlayer's shadow into players, so tests can inspect them or fire their prepared
 * callbacks through playersPrepared(). idleUntil() keeps draining the main looper, because
 * background work posts its results there. texts() walks a visible view tree to read what a screen
 * shows, and run() launches ffmpeg and ffprobe as processes found on the host's PATH.
 */
package com.taltarex.yoidz.rings;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part, under Robolectric: storage, the media store, media durations for the player,
 * the main looper, and media files made with ffmpeg.
 */
public final class Host {
    /** Every media player the app created since prepare(). */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Rows of the media store, each {kind, File, mime, durationMs} in that slot order.
     * MediaStore.query reads them by index, so the order written in addToStore must stay in step
     * with it. The list is static and outlives a test unless prepare() clears it.
     */
    private static final List<Object[]> media = new ArrayList<>();

    private Host() {
    }

    /** Storage granted, the app's data folder made, an empty media store registered. */
    public static void prepare() {
        // Creates the app's data folder on the host file system so code writing there finds it.
        // mkdirs() just returns false when the folder already exists.
        new File("/data/data/com.taltarex.yoidz.rings").mkdirs();
        // Registers the external storage path with the shadowed Environment so it is treated as an
        // available external directory.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Both lists are static, so they are cleared here or rows and players from an earlier test
        // would remain.
        media.clear();
        players.clear();
        // Each MediaPlayer created from now on appends its shadow in creation order, so
        // players.get(size - 1) is always the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // "media" is the authority of the platform MediaStore URIs, so the app's media queries
        // reach MediaStore.query below.
        Robolectric.buildContentProvider(MediaStore.class).create("media");
    }

    /**
     * Withholds all-files access by setting the manage_external_storage app op to MODE_IGNORED for
     * this uid and package.
     */
    public static void denyStorage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:manage_external_storage", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /**
     * Reverses denyStorage by setting the same op, uid and package to MODE_ALLOWED, so a screen
     * that checks again sees access granted.
     */
    public static void grantStorage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:manage_external_storage", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void idleUntil(BooleanSupplier condition) {
        // Sets a 30 s wall-clock limit. The looper is idled before the first check, so a condition
        // that is already true, as in idleUntil(() -> true), still runs pending main-thread work
        // once before returning.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle() runs only what is already queued and due. Work posted later by background
            // threads is picked up on a later pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads time to finish and post before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the screens' unreleased media players report prepared, as a device does after prepare(). */
    public static void playersPrepared() {
        // Iterates over a copy: if a prepared listener created a player, appending to players
        // during the loop would throw ConcurrentModificationException.
        for (ShadowMediaPlayer player : new ArrayList<>(players)) {
            // Released players are in END and get no callback.
            if (player.getState() != ShadowMediaPlayer.State.END) {
                player.invokePreparedListener();
            }
        }
        // Runs whatever the prepared listeners posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the player a duration for a source it cannot open here (a URL). */
    public static void mediaInfo(String source, int durationMs) {
        // The shadow player cannot decode media, so it looks durations up by data source. The
        // second MediaInfo argument is the preparation delay, and 0 means prepare completes at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * A tone (or, with video, a test picture with a tone) made by ffmpeg in the external storage,
     * known to the player and listed in the media store.
     */
    public static File tone(String name, double seconds, boolean video) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // -y overwrites a file left by an earlier run. The lavfi sine source gives a 440 Hz tone
        // of the requested length; for example, seconds 2.0 yields "duration=2.0".
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        if (video) {
            // A second lavfi input adds a 160x120 test pattern at 10 fps of the same length, so
            // the output holds both an audio and a video stream.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        }
        // ffmpeg picks the container from the extension, for example .mp3, .mp4 or .flac.
        cmd.add(file.getPath());
        run(cmd.toArray(new String[0]));
        // The player gets the measured duration, not the requested one, because the encoded length
        // can differ. For example, 2.0376 s becomes (int) 2037.6, which is 2037 ms.
        mediaInfo(file.getPath(), (int) (durationOf(file) * 1000));
        return file;
    }

    /** Lists the file in the media store (kind: audio, video or images). */
    public static void addToStore(String kind, File file, String mime, long durationMs) {
        // A listed file need not exist; the query then reports its _size as 0, since File.length()
        // returns 0 for a missing file.
        media.add(new Object[]{kind, file, mime, durationMs});
    }

    /** The duration in seconds, from ffprobe. */
    public static double durationOf(File file) {
        // ffprobe prints only the bare value followed by a newline, and trim() strips it before
        // parsing. Output that is not a number throws NumberFormatException.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).trim());
    }

    public static String run(String... cmd) {
        try {
            // stderr is merged into stdout so one reader drains both streams. Reading to the end
            // before waitFor keeps the process from stalling on a full pipe.
            java.lang.Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    out.append(line).append('\n');
                }
            }
            // A non-zero exit fails with the command line and its combined output in the message.
            if (p.waitFor() != 0) {
                throw new AssertionError(String.join(" ", cmd) + ": " + out);
            }
            return out.toString();
        } catch (Exception e) {
            // Start, I/O and interrupt failures are wrapped here. The AssertionError thrown above
            // is an Error, not an Exception, so it passes through this catch unchanged.
            throw new AssertionError(e);
        }
    }

    /** The texts shown under the view: text views and QMUI title views. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Texts are collected depth-first, a parent before its children, in child index order.
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE, or reports no visible on-screen area, is skipped together
        // with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // TextView also covers subclasses such as Button and CheckBox. QMUIQQFaceView is read
        // through its own getText().
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof QMUIQQFaceView ? ((QMUIQQFaceView) view).getText() : null;
        // Null and empty texts are left out, so blank labels never appear in the list.
        if (text != null && text.length() > 0) {
            texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of the last dialog shown (tips), or none. */
    public static List<String> lastDialogTexts() {
        // Idles first so a dialog that was posted to the main looper has actually been shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when there is no dialog or the dialog has no window.
        return dialog == null || dialog.getWindow() == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The media store, answering MediaQuery's projections from the files the test listed. */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are exactly the caller's projection, in the caller's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] m : media) {
                File file = (File) m[1];
                // Selection args are read as the allowed mime types: a row matches when its mime
                // equals one of them, and no args lets every mime through. The selection string
                // itself is never read.
                boolean mimeMatches = selectionArgs == null || selectionArgs.length == 0
                        || Arrays.asList(selectionArgs).contains(m[2]);
                // The row's kind must be one of the URI's path segments. For example, an "audio"
                // row matches an .../audio/media URI but not .../video/media.
                if (!uri.getPathSegments().contains(m[0]) || !mimeMatches) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_data": row[i] = file.getPath(); break;
                        // The size is read from disk on each query, so a file changed after
                        // listing reports its current length.
                        case "_size": row[i] = file.length(); break;
                        case "duration": row[i] = m[3]; break;
                        case "mime_type": row[i] = m[2]; break;
                        // Every other requested column, such as an id, is 0 for every row.
                        default: row[i] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
