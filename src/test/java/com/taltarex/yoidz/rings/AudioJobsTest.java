/*
 * Runs the audio screens end to end under Robolectric. Each test starts from the main screen or a
 * merge screen and answers the media picker with files from Host.tone. It moves crop handles, seek
 * bars and buttons with real touch events. It then checks the files ffmpeg wrote using
 * Host.durationOf and ffprobe. Host.players records media players in creation order, and the
 * player tests index into it.
 */
package com.taltarex.yoidz.rings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltarex.yoidz.rings.activity.AudioActivity;
import com.taltarex.yoidz.rings.activity.MergeActivity;
import com.taltarex.yoidz.rings.activity.MixActivity;
import com.taltarex.yoidz.rings.activity.PickerMediaActivity;
import com.taltarex.yoidz.rings.activity.TransformActivity;
import com.taltarex.yoidz.rings.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The audio jobs from their start: each picked file becomes a real file through ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    /**
     * Only path and name are set; size, duration, flag and the dimensions stay at their defaults.
     */
    private static MediaModel model(File file) {
        MediaModel model = new MediaModel();
        model.setPath(file.getPath());
        model.setName(file.getName());
        return model;
    }

    /** The picker's answer, as PickerMediaActivity gives it. */
    private static Intent picked(File... files) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (File file : files) {
            list.add(model(file));
        }
        // An ArrayList selects the Serializable overload of putExtra, which matches the
        // getSerializableExtra read in PickerMediaContract.
        return new Intent().putExtra("PickerMediaOptions", list);
    }

    /** Taps a home button, answers the picker with the file, and opens the screen it leads to. */
    private static <T extends Activity> ActivityController<T> fromHome(int button, Class<T> screen, File file) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Host.idleUntil(() -> true);
        // The tap must start the picker for a result. Checking its class catches a button that
        // opens the wrong screen.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pick.intent, 1000, picked(file));
        // After the answer, the home screen itself starts the editing screen. Its intent is reused
        // to build that screen, so any extras carried from the pick reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        // Called once the screen exists, so its media players are ready before the test presses
        // anything.
        Host.playersPrepared();
        return controller;
    }

    /** Taps the screen's pick button and answers the picker with the file. */
    private static void pick(Activity screen, int button, File file) {
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick.intent, 1000, picked(file));
        // Preparing the players again is needed because a new pick creates new players.
        Host.playersPrepared();
    }

    /** Lets the 50 ms progress timer tick a few times. */
    private static void afterTicks() {
        // Sleeps 200 ms, about four periods of the timer, then idles the main looper so the work
        // they posted runs.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than being swallowed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] outputs(String dir, String ext) {
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(ext));
        // listFiles gives null when the folder is missing or unreadable. An empty array lets the
        // count checks fail with a plain 0 instead of a NullPointerException.
        return files == null ? new File[0] : files;
    }

    private static void chooseFormat(TransformActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_transform);
        // The list is measured and laid out by hand in a 1000 by 1000 area so its view holders
        // exist. Without layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A finger on the handle moved by dx pixels: touch events sent through the window. */
    private static void drag(Activity screen, View handle, float dx) {
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The touch lands at the handle's centre in window coordinates, which is where the window
        // dispatch expects it.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 16 ms apart split dx evenly. For example, dx 100 moves to x+25, +50, +75 and
        // +100, and the up event lands on x+dx.
        for (int step = 1; step <= 4; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x + dx * step / 4, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * Drags the crop strip's start handle, then its end handle, to the given fractions of the
     * track; the end handle rests at the end of the strip's range.
     */
    private static void crop(Activity screen, View cropView, double start, double end) {
        View left = cropView.findViewById(R.id.iv_crop_left);
        View right = cropView.findViewById(R.id.iv_crop_right);
        // Before any drag, the end handle's x is the far end of the strip's range, and it serves
        // as the scale: fraction f of the track maps to f*last pixels. For example, with last 800
        // and start 0.25, the start handle moves to x 200.
        float last = right.getX();
        drag(screen, left, (float) (start * last) - left.getX());
        // The start handle must land within one pixel of its target; otherwise the drag was
        // clamped or missed the handle.
        assertEquals(start * last, left.getX(), 1);
        // Moving by (end-1)*last from last lands at end*last. For example, end 0.75 with last 800
        // moves -200 to x 600. A large negative end pushes the handle as far left as the strip
        // allows.
        drag(screen, right, (float) ((end - 1) * last));
    }

    @Test
    public void cropAndConvertSavesTheRangeInTheChosenFormat() {
        File input = Host.tone("song.mp3", 5, false);
        TransformActivity screen = fromHome(R.id.audioButton1, TransformActivity.class, input).get();
        crop(screen, screen.findViewById(R.id.crop_view), 0.25, 0.75);
        // 0.25 to 0.75 of 5 s is 1.25 to 3.75 s, a 2.5 s range shown in whole seconds as 00:00:02.
        assertEquals("已选：00:00:02", ((TextView) screen.findViewById(R.id.tv_crop)).getText().toString());
        // Row 1 of the format list is checked below as producing a .wav file.
        chooseFormat(screen, 1);
        screen.findViewById(R.id.qib_transform).performClick();
        // Saving ends by finishing the screen, so waiting on isFinishing waits for the ffmpeg run
        // to complete.
        Host.idleUntil(screen::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        File[] out = outputs(App.getContext().getSaveDir(), ".wav");
        assertEquals(1, out.length);
        // The saved file is 2.0 s within 0.1, matching the whole seconds shown.
        assertEquals(2.0, Host.durationOf(out[0]), 0.1);
    }

    @Test
    public void convertRefusesTheSameFormatAndRangesUnderOneSecond() {
        File input = Host.tone("same.mp3", 3, false);
        TransformActivity screen = fromHome(R.id.audioButton1, TransformActivity.class, input).get();
        // The first tap comes before any format is chosen and must raise the unchanged-format
        // dialog.
        screen.findViewById(R.id.qib_transform).performClick();
        assertTrue(Host.lastDialogTexts().contains("未改变格式，无需转换"));
        // The end handle stops at the start handle's edge, a range under a second.
        crop(screen, screen.findViewById(R.id.crop_view), 0.4, -10);
        assertEquals("已选：00:00:00", ((TextView) screen.findViewById(R.id.tv_crop)).getText().toString());
        // Row 2 differs from the input's format, so the only refusal left is the minimum-length
        // one, and the screen must stay open.
        chooseFormat(screen, 2);
        screen.findViewById(R.id.qib_transform).performClick();
        assertTrue(Host.lastDialogTexts().contains("裁剪时长最短1秒钟"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void extractSavesTheVideosSoundAsMp3AndKeepsTheRangeOnTheSamePick() {
        File video = Host.tone("clip.mp4", 4, true);
        AudioActivity screen = fromHome(R.id.audioButton2, AudioActivity.class, video).get();
        // 0.3 to 0.6 of 4 s is 1.2 to 2.4 s, shown as 00:00:01.
        crop(screen, screen.findViewById(R.id.crop_view), 0.3, 0.6);
        String range = ((TextView) screen.findViewById(R.id.tv_crop)).getText().toString();
        assertEquals("已选：00:00:01", range);
        // Picking the very same video again must leave that range as it was.
        pick(screen, R.id.ll_pick, video);
        assertEquals(range, ((TextView) screen.findViewById(R.id.tv_crop)).getText().toString());

        screen.findViewById(R.id.btn_crop).performClick();
        Host.idleUntil(screen::isFinishing);
        File[] out = outputs(App.getContext().getSaveDir(), ".mp3");
        assertEquals(1, out.length);
        // The saved sound is 1.0 s, the whole second shown in the range text.
        assertEquals(1.0, Host.durationOf(out[0]), 0.1);
        // ffprobe lists the file's streams: the result must hold an audio stream and no video
        // stream.
        assertTrue(Host.run("ffprobe", "-v", "error", "-show_streams", out[0].getPath()).contains("codec_type=audio"));
        assertFalse(Host.run("ffprobe", "-v", "error", "-show_streams", out[0].getPath()).contains("codec_type=video"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存路径："));
    }

    @Test
    public void aNewPickStartsAFreshRange() {
        File other = Host.tone("other.mp3", 3, false);
        TransformActivity convert = fromHome(R.id.audioButton1, TransformActivity.class, Host.tone("song.mp3", 5, false)).get();
        crop(convert, convert.findViewById(R.id.crop_view), 0.4, 0.8);
        // A different file replaces the 0.4 to 0.8 range with the new track's full 3 s.
        pick(convert, R.id.ll_music, other);
        assertEquals("已选：00:00:03", ((TextView) convert.findViewById(R.id.tv_crop)).getText().toString());
        // Stopped playback goes back to the start of the new range.
        drag(convert, convert.findViewById(R.id.qib_play), 0);
        drag(convert, convert.findViewById(R.id.qib_play), 0);
        afterTicks();
        assertEquals("播放：00:00:00", ((TextView) convert.findViewById(R.id.tv_play)).getText().toString());
        View end = convert.findViewById(R.id.crop_view).findViewById(R.id.iv_crop_right);
        // Dragging the end handle left by half its x halves the 3 s range to 1.5 s, shown as
        // 00:00:01.
        drag(convert, end, -end.getX() / 2);
        assertEquals("已选：00:00:01", ((TextView) convert.findViewById(R.id.tv_crop)).getText().toString());

        AudioActivity extract = fromHome(R.id.audioButton2, AudioActivity.class, Host.tone("clip.mp4", 4, true)).get();
        crop(extract, extract.findViewById(R.id.crop_view), 0.3, 0.6);
        // The extract screen follows the same rule: a new 3 s MP3 replaces the 0.3 to 0.6 crop of
        // the video, so the saved file is the whole 3 s.
        pick(extract, R.id.ll_pick, other);
        extract.findViewById(R.id.btn_crop).performClick();
        Host.idleUntil(extract::isFinishing);
        assertEquals(3.0, Host.durationOf(outputs(App.getContext().getSaveDir(), ".mp3")[0]), 0.1);
    }

    /**
     * Plays, pauses and drags the seek bar: the paused player stays where the finger put it.
     * Leaving releases the player and stops the progress timer.
     */
    private static void seekWhilePausedThenLeave(ActivityController<? extends Activity> controller, int play) {
        Activity screen = controller.get();
        // The newest recorded player belongs to the screen just built.
        ShadowMediaPlayer player = Host.players.get(Host.players.size() - 1);
        drag(screen, screen.findViewById(play), 0);
        afterTicks();
        drag(screen, screen.findViewById(play), 0);
        afterTicks();
        SeekBar bar = screen.findViewById(R.id.sb_music);
        // Dragging a fifth of the bar's width seeks while paused. The next ticks must not move the
        // progress, and the player's raw position must equal it.
        drag(screen, bar, bar.getWidth() / 5f);
        int position = bar.getProgress();
        assertTrue(position > 0);
        afterTicks();
        assertEquals(position, bar.getProgress());
        assertEquals(position, player.getCurrentPositionRaw());
        // Running the lifecycle through to destroy must release the player to END and leave no
        // timer callbacks waiting on the main looper.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        afterTicks();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void pausedPlaybackKeepsTheSeekAndLeavingReleasesThePlayer() {
        // Runs the same check on both screens, each with its own play button id.
        seekWhilePausedThenLeave(fromHome(R.id.audioButton1, TransformActivity.class, Host.tone("song.mp3", 5, false)), R.id.qib_play);
        seekWhilePausedThenLeave(fromHome(R.id.audioButton2, AudioActivity.class, Host.tone("clip.mp4", 5, true)), R.id.btn_play);
    }

    /**
     * Picks the tracks on a merge screen, sets the first one's volume, crops the second one to
     * 1.2-2.55 s (one whole second from 1 s, as ffmpeg cuts it), and saves.
     */
    private static <T extends MergeActivity> T mergeTracks(Class<T> screenClass, File... tracks) {
        // The merge screen is built directly rather than reached from home.
        T screen = Robolectric.buildActivity(screenClass).setup().get();
        screen.findViewById(R.id.ll_add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is asked for at most two files.
        assertEquals(2, pick.intent.getParcelableExtra("PickerMediaOptions", com.taltarex.yoidz.rings.entity.PickerMediaParameter.class).getMax());
        shadowOf(screen).receiveResult(pick.intent, 1000, picked(tracks));
        Host.playersPrepared();
        LinearLayout rows = screen.findViewById(R.id.ll_music_list);
        assertEquals(tracks.length, rows.getChildCount());
        ((SeekBar) rows.getChildAt(0).findViewById(R.id.sb_volume)).setProgress(50);
        assertEquals("50%", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_volume_p1)).getText().toString());
        crop(screen, rows.getChildAt(1).findViewById(R.id.crop_view), 0.4, 0.85);
        assertEquals(Arrays.asList("00:00:01", "00:00:02"), Arrays.asList(
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_time1)).getText().toString(),
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_time2)).getText().toString()));
        // Saving ends by finishing the screen, which the wait below relies on.
        screen.findViewById(R.id.qib_save).performClick();
        Host.idleUntil(screen::isFinishing);
        return screen;
    }

    @Test
    public void mergeJoinsTheTracksAndDeletesItsTempFiles() {
        File first = Host.tone("one.mp3", 2, false);
        File second = Host.tone("two.mp3", 3, false);
        mergeTracks(MergeActivity.class, first, second);
        File[] out = outputs(App.getContext().getMusicDir(), ".mp3");
        assertEquals(1, out.length);
        // The 2 s first track plus the 1 s cut of the second makes 3 s, and the temp folder must
        // hold no MP3 once saving is done.
        assertEquals(3.0, Host.durationOf(out[0]), 0.2);
        assertEquals(0, outputs(App.getContext().getTempDir(), ".mp3").length);
    }

    @Test
    public void mixLaysTheTracksOverEachOtherAsLongAsTheLongerOne() {
        File first = Host.tone("low.mp3", 2, false);
        File second = Host.tone("high.mp3", 3, false);
        MixActivity screen = mergeTracks(MixActivity.class, first, second);
        // The title shows that the subclass's screenTitle is used in place of the merge title.
        assertEquals("混音", ((com.qmuiteam.qmui.widget.QMUITopBarLayout) screen.findViewById(R.id.topbar)).getTitleView().getText().toString());
        File[] out = outputs(App.getContext().getMusicDir(), ".mp3");
        assertEquals(1, out.length);
        // amix with duration=longest over the 2 s first track and the 1 s cut of the second gives
        // 2 s.
        assertEquals(2.0, Host.durationOf(out[0]), 0.2);
    }

    @Test
    public void mergeHidesSaveBelowTwoTracksAndReleasesThePlayersItDrops() {
        ActivityController<MergeActivity> controller = Robolectric.buildActivity(MergeActivity.class).setup();
        MergeActivity screen = controller.get();
        File[] tracks = {Host.tone("a.mp3", 2, false), Host.tone("b.mp3", 2, false)};
        screen.findViewById(R.id.ll_add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, 1000, picked(tracks));
        Host.playersPrepared();
        // Two tracks show the save button. Deleting one hides it again and releases that row's
        // player, the first one recorded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qib_save).getVisibility());
        LinearLayout rows = screen.findViewById(R.id.ll_music_list);
        rows.getChildAt(0).findViewById(R.id.qib_delete).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.qib_save).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, Host.players.get(0).getState());

        screen.findViewById(R.id.ll_add_music).performClick();
        // A fresh pick releases the earlier player that was still in use, index 1.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1000, picked(tracks));
        assertEquals(ShadowMediaPlayer.State.END, Host.players.get(1).getState());
        controller.pause().stop().destroy();
        // Destroying the screen releases the newest player as well, index 3, the last of the four
        // players created.
        assertEquals(ShadowMediaPlayer.State.END, Host.players.get(3).getState());
    }

    @Test
    public void aBrokenInputShowsTheErrorTipAndLeavingDisposesTheRun() throws Exception {
        // A text file is named like an MP3 and registered with Host.mediaInfo and 3000 before the
        // screen opens it.
        File broken = new File(App.getContext().getTempDir(), "broken.mp3");
        try (FileWriter writer = new FileWriter(broken)) {
            writer.write("not audio at all");
        }
        Host.mediaInfo(broken.getPath(), 3000);
        TransformActivity screen = fromHome(R.id.audioButton1, TransformActivity.class, broken).get();
        chooseFormat(screen, 1);
        screen.findViewById(R.id.qib_transform).performClick();
        // ffmpeg fails on this input. The wait ends when the error dialog appears, and the screen
        // must stay open.
        Host.idleUntil(() -> Host.lastDialogTexts().contains("音频有误或已被处理过！"));
        assertFalse(screen.isFinishing());

        // A 20 s input keeps the run going while the screen is destroyed.
        File input = Host.tone("long.mp3", 20, false);
        ActivityController<TransformActivity> controller = fromHome(R.id.audioButton1, TransformActivity.class, input);
        TransformActivity leaving = controller.get();
        chooseFormat(leaving, 3);
        leaving.findViewById(R.id.qib_transform).performClick();
        Host.idleUntil(() -> true);
        controller.pause().stop().destroy();
        // The screen keeps its running job in a private field named subscriber. Reflection reads
        // it to check that destroy disposed of it.
        java.lang.reflect.Field field = TransformActivity.class.getDeclaredField("subscriber");
        field.setAccessible(true);
        assertTrue(((io.reactivex.disposables.Disposable) field.get(leaving)).isDisposed());
    }
}
