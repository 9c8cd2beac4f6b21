/*
 * Robolectric tests of the media picker: what it lists from the store, its selection limits and
 * tips, and its results. Each test starts from Host.prepare(), so the rows listed through Host are
 * exactly what the picker's store queries return. open() launches the picker and waits until it
 * shows either rows or empty-view text. It then lays the list out so row() can find view holders
 * by position. Tests tap rows and the top bar's confirm text, then read the result intent, the
 * latest dialog's texts or the empty view. The last two tests deny storage and follow the guide to
 * the system all-files-access screen.
 */
package com.taltarex.yoidz.rings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltarex.yoidz.rings.activity.AudioActivity;
import com.taltarex.yoidz.rings.activity.PickerMediaActivity;
import com.taltarex.yoidz.rings.entity.MediaModel;
import com.taltarex.yoidz.rings.entity.PickerMediaParameter;
import com.taltarex.yoidz.rings.view.PickerMediaContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The media picker: what the media store holds, the selection rules, and the way back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Resets Host's store rows, players and provider before each test, so no listing leaks from
     * one test into the next.
     */
    @Before
    public void setUp() {
        Host.prepare();
    }

    private static PickerMediaActivity open(Intent intent) {
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        // The picker loads off the main thread, so this polls until the adapter has rows or the
        // empty view shows any text. Either outcome ends the wait, so a picker with nothing listed
        // also returns.
        Host.idleUntil(() -> list(picker).getAdapter().getItemCount() > 0 || !Host.texts(picker.findViewById(R.id.emptyView)).isEmpty());
        RecyclerView list = list(picker);
        // An exact 720x1280 measure and layout makes the RecyclerView bind view holders for the
        // rows that fit. row() then finds them by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return picker;
    }

    private static PickerMediaActivity open(PickerMediaParameter parameter) {
        // Builds the intent through the contract, the same way a caller of the picker would.
        return open(new PickerMediaContract().createIntent(RuntimeEnvironment.getApplication(), parameter));
    }

    private static RecyclerView list(Activity picker) {
        return picker.findViewById(R.id.recyclerPickerMedia);
    }

    private static View row(Activity picker, int position) {
        // Idles so work posted by a previous click has run. The position must be bound, because
        // findViewHolderForAdapterPosition returns null for an unbound one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list(picker).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm(Activity picker) {
        picker.findViewById(R.id.top_bar_right_text).performClick();
    }

    private static View withText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches its plain
        // string. The first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File audio(String name, double seconds) {
        // A real tone makes the file exist with a non-trivial size. It is listed as audio/mpeg
        // with the requested length, for example 2 s becomes 2000 ms.
        File file = Host.tone(name, seconds, false);
        Host.addToStore("audio", file, "audio/mpeg", (long) (seconds * 1000));
        return file;
    }

    @Test
    public void aPickReturnsToTheCallerWithItsRequestCode() {
        File song = audio("song.mp3", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's audio button starts the picker for a result. idleUntil(() -> true)
        // drains the looper once so the launch gets recorded.
        main.findViewById(R.id.audioButton2).performClick();
        Host.idleUntil(() -> true);
        ShadowActivity.IntentForResult launch = shadowOf(main).getNextStartedActivityForResult();
        // Opens the picker with the exact intent the main screen sent, so any request data it
        // carries is kept.
        PickerMediaActivity picker = open(launch.intent);
        row(picker, 0).performClick();
        confirm(picker);
        assertTrue(picker.isFinishing());
        // The picker must answer with result code 1000, not RESULT_OK.
        assertEquals(1000, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the main screen. The main screen must then start the
        // audio screen with the picked file in its "Model" extra.
        shadowOf(main).receiveResult(launch.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(song.getPath(), next.<MediaModel>getParcelableExtra("Model").getPath());
    }

    @Test
    public void theStoreRulesSkipMissingTinyEmptyAndFlacAudio() throws Exception {
        File good = audio("good.mp3", 2);
        // An existing file holding a single byte, so only a size rule can exclude it.
        File tiny = new File(good.getParentFile(), "tiny.mp3");
        try (FileWriter writer = new FileWriter(tiny)) {
            writer.write("x");
        }
        Host.addToStore("audio", tiny, "audio/mpeg", 2000);
        // A listing whose file was never written.
        Host.addToStore("audio", new File(good.getParentFile(), "gone.mp3"), "audio/mpeg", 2000);
        // The good file is listed a second time with duration 0. The count of 1 below leaves room
        // for only one row of it.
        Host.addToStore("audio", good, "audio/mpeg", 0);
        // A real FLAC file listed with a valid duration, so only its format can exclude it.
        Host.addToStore("audio", Host.tone("lossless.flac", 2, false), "audio/flac", 2000);
        File video = Host.tone("clip.mp4", 3, true);
        Host.addToStore("video", video, "video/mp4", 3000);

        ArrayList<MediaModel> current = new ArrayList<>();
        MediaModel chosen = new MediaModel();
        chosen.setPath(good.getPath());
        current.add(chosen);
        // Passing the already-chosen path as picker data must make that row start checked.
        PickerMediaActivity picker = open(new PickerMediaParameter().audio().pickerData(current));
        assertEquals(1, list(picker).getAdapter().getItemCount());
        // The good row's 2000 ms listing is shown as "00:02".
        assertEquals("00:02", ((TextView) row(picker, 0).findViewById(R.id.tv_item)).getText().toString());
        assertTrue(((CheckBox) row(picker, 0).findViewById(R.id.cb_item)).isChecked());

        // A picker for video only; the 3000 ms clip must be its single row, shown as "00:03".
        PickerMediaActivity videos = open(new PickerMediaParameter().video());
        assertEquals(1, list(videos).getAdapter().getItemCount());
        assertEquals("00:03", ((TextView) row(videos, 0).findViewById(R.id.tv_item)).getText().toString());
    }

    @Test
    public void selectionLimitsAndTips() {
        audio("a.mp3", 2);
        audio("b.mp3", 2);
        audio("c.mp3", 2);
        // With no min or max set, a second tap must still leave exactly one item in the result.
        PickerMediaActivity single = open(new PickerMediaParameter().audio());
        row(single, 0).performClick();
        row(single, 1).performClick();
        confirm(single);
        // The picked items come back as a serialized list in the "PickerMediaOptions" extra.
        List<?> picked = (List<?>) shadowOf(single).getResultIntent().getSerializableExtra("PickerMediaOptions");
        assertEquals(1, picked.size());

        // With min and max both 2, three different tips must appear. Confirming with none picked
        // shows the first, confirming with one shows the minimum tip, and a third tap shows the
        // maximum tip. The screen must stay open throughout.
        PickerMediaActivity two = open(new PickerMediaParameter().audio().min(2).max(2));
        confirm(two);
        assertTrue(Host.lastDialogTexts().contains("请选择音频"));
        row(two, 0).performClick();
        confirm(two);
        assertTrue(Host.lastDialogTexts().contains("最少2个音频"));
        row(two, 1).performClick();
        row(two, 2).performClick();
        assertTrue(Host.lastDialogTexts().contains("最多2个音频"));
        assertFalse(two.isFinishing());

        for (int i = 0; i < 3; i++) {
            // The images go to the app's temp dir and are listed with duration 0. No player
            // duration is registered for them.
            File image = new File(App.getContext().getTempDir(), "pic" + i + ".png");
            Host.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", image.getPath());
            Host.addToStore("images", image, "image/png", 0);
        }
        PickerMediaActivity images = open(new PickerMediaParameter().picture().max(2));
        // Image rows hide the duration label entirely (GONE).
        assertEquals(View.GONE, row(images, 0).findViewById(R.id.tv_item).getVisibility());
        row(images, 0).performClick();
        row(images, 1).performClick();
        row(images, 2).performClick();
        assertTrue(Host.lastDialogTexts().contains("最多2张图片"));
    }

    @Test
    public void backReturnsNothingAndAnEmptyStoreSaysSo() {
        PickerMediaActivity picker = open(new PickerMediaParameter().audio());
        // Extra idle so the empty view's text is set before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Host.texts(picker.findViewById(R.id.emptyView)).contains("暂无音频"));
        // Back must cancel, and the contract must parse that cancel as nothing picked.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertFalse(new PickerMediaContract().parseResult(Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent()).isPicker());
    }

    @Test
    public void withoutStorageTheGuideOpensTheSystemScreenAndComingBackLoads() {
        audio("song.mp3", 2);
        // Storage is denied before opening, so the empty view shows the permission guide instead
        // of the listed song.
        Host.denyStorage();
        PickerMediaActivity picker = open(new PickerMediaParameter().audio());
        View empty = picker.findViewById(R.id.emptyView);
        assertTrue(Host.texts(empty).contains("未授予访问存储权限，无法访问本地音频！"));
        // The guide's button is found by its label.
        withText(empty, "去授权").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // The settings screen must be started with request code 1025 and the all-files-access
        // action.
        assertEquals(1025, settings.requestCode);

        // Access is granted before the result comes back, so the picker's recheck on return finds
        // it. The picker must first show its loading text, then the one listed song.
        Host.grantStorage();
        shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(Host.texts(empty).contains("正在加载..."));
        Host.idleUntil(() -> list(picker).getAdapter().getItemCount() == 1);
    }

    @Test
    public void thePermissionDialogOfTheOtherScreensOpensTheSameSystemScreen() {
        Host.denyStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With storage denied, the main screen's merge button must raise the permission dialog.
        main.findViewById(R.id.mergeButton).performClick();
        assertTrue(Host.lastDialogTexts().contains("未授予相关权限，功能无法正常使用，是否去授权？"));
        // Its confirm button is found by its label in the dialog's decor view, and must open the
        // same settings screen with the same request code.
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(1025, settings.requestCode);
    }
}
