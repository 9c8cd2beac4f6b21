/*
 * Robolectric tests of the main screen's tabs: the home and ring-library lists, which play a ring
 * per row; downloads into the save folder; and the wallpaper grid. Each test calls Host.prepare()
 * itself, and openList() stores the launched MainActivity in app, which page() and the pause
 * checks act on. row() and text() return null for rows not yet bound, so the waits in openList,
 * tapRow and the menu checks keep polling through Host.idleUntil. Ring URLs go to a loopback HTTP
 * server, and the download test compares its bytes with stubs/server/ring/yingshi1.mp3.
 * cutServer() starts a one-shot server of its own for the truncated transfer.
 */
package com.taltarex.yoidz.rings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.taltarex.yoidz.rings.adapters.ImageTabAdapter;
import com.taltarex.yoidz.rings.adapters.TabPagerAdapter;
import com.taltarex.yoidz.rings.fragment.WallpaperFragment;
import com.taltarex.yoidz.rings.media.AudioDownloader;
import com.taltarex.yoidz.rings.media.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingsAndWallpapersTest {

    /**
     * Base URL for ring files. Tests register durations and load delays under it, and the failing
     * downloads reuse it for a path the server lacks.
     */
    private static final String RING = "http://127.0.0.1:8089/m/ring/";
    /**
     * Set by openList and by the leaving test; page() and app.pause() act on whichever
     * MainActivity it holds last.
     */
    private ActivityController<MainActivity> app;

    @Test
    public void homeRowPlaysItsRingUntilTappedAgainOrPaused() {
        Host.prepare();
        // Tab 1 is pager page 0, and its list must reach three rows.
        RecyclerView list = openList(R.id.tab1, 0, 3);
        assertRow(list, 0, "光影序章", "晨星乐团", "30S");
        assertRow(list, 1, "银幕回响", "林间", "28S");

        // Opening row 1 creates a player for its ring, which starts once its 2 s load ends.
        ShadowMediaPlayer player = playRow(list, 1, "yingshi2.mp3");
        // Tapping the open row again closes its panel and must release the player to END.
        tapRow(list, 1, false);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        // Reopening creates a second player, so exactly two exist. Pausing the screen must release
        // that second one as well.
        tapRow(list, 1, true);
        app.pause();
        assertEquals(2, Host.players.size());
        assertEquals(ShadowMediaPlayer.State.END, Host.players.get(1).getState());
    }

    @Test
    public void ringLibraryMenusSwitchListsAndARowPlaysUntilPaused() {
        Host.prepare();
        // Tab 3 is pager page 2, and it also loads three rows.
        RecyclerView list = openList(R.id.tab3, 2, 3);
        assertRow(list, 1, "律动街角", "阿木", "25S");
        TextView menu1 = page(2).requireView().findViewById(R.id.menu1);
        TextView menu2 = page(2).requireView().findViewById(R.id.menu2);

        menu2.performClick();
        // The switch reloads the list, so the wait keys on the first row's title changing, not on
        // a row count.
        Host.idleUntil(() -> "清晨鸟鸣".equals(text(list, 0, R.id.title)));
        // The chosen menu is 18 sp white and the other 16 sp in a muted color, as assertMenu
        // computes.
        assertMenu(menu2, true);
        assertMenu(menu1, false);
        assertRow(list, 1, "元气起床", "米粒", "22S");
        ShadowMediaPlayer player = playRow(list, 1, "naozhong2.mp3");
        // Pausing must release a ring playing in this list as well.
        app.pause();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        menu1.performClick();
        Host.idleUntil(() -> "夏夜霓虹".equals(text(list, 0, R.id.title)));
        assertMenu(menu1, true);
        assertMenu(menu2, false);
    }

    @Test
    public void downloadSavesTheServersBytesAndAFileAlreadyThereIsKept() throws Exception {
        Host.prepare();
        Host.grantStorage();
        RecyclerView list = openList(R.id.tab1, 0, 3);
        // The saved file is named after the row's title plus ".mp3".
        File saved = new File(App.getContext().getSaveDir(), "光影序章.mp3");

        downloadRow(list, 0);
        // The downloaded bytes must match the stub file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/ring/yingshi1.mp3")), Files.readAllBytes(saved.toPath()));

        // Overwriting with "kept" and downloading again checks that an existing file is left
        // untouched. The toast must still report the download path.
        Files.write(saved.toPath(), "kept".getBytes());
        downloadRow(list, 0);
        assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void downloadFailsOnTheMainThreadForAnEscapingTitleADeadHostAnErrorStatusOrACutTransfer() throws Exception {
        Host.prepare();
        Host.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case is {url, title}: a title with "../" that would leave the save folder, port 1
        // where no connection is expected, a path the server lacks, and cutServer's short body.
        String[][] cases = {{RING + "yingshi1.mp3", "../x"}, {"http://127.0.0.1:1/none.mp3", "none"},
                {RING + "missing.mp3", "missing"}, {"http://127.0.0.1:" + cutServer() + "/cut.mp3", "cut"}};
        for (String[] c : cases) {
            // Clears toasts so the latest toast checked below belongs to this case.
            ShadowToast.reset();
            List<String> calls = new ArrayList<>();
            AudioDownloader.companion.downloadAudio(main, c[0], c[1], new DownloadListener() {
                @Override
                public void onSuccess(String destPath) {
                    calls.add("success " + destPath);
                }

                @Override
                public void onFailure() {
                    // Records which thread the failure arrived on; only a callback on the main
                    // looper passes the assertion below.
                    calls.add(Looper.myLooper() == Looper.getMainLooper() ? "failure" : "failure off the main thread");
                }
            });
            // Waits for the first callback. The list must then hold exactly one "failure" entry,
            // which rules out a success or an off-thread failure.
            Host.idleUntil(() -> !calls.isEmpty());
            // The title is used as the assertion message, so a failure names its case.
            assertEquals(c[1], Arrays.asList("failure"), calls);
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            // No partial file may remain under the case's name.
            assertFalse(new File(App.getContext().getSaveDir(), c[1] + ".mp3").exists());
        }
    }

    @Test
    public void wallpaperGridShowsTheSixImagesAndATapPreviewsOneFullScreen() {
        Host.prepare();
        // Tab 2 is pager page 1, with six tiles.
        RecyclerView list = openList(R.id.tab2, 1, 6);
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(StaggeredGridLayoutManager.VERTICAL, grid.getOrientation());
        // Tiles come from asset URIs, and the sixth is wall6.png.
        assertEquals("file:///android_asset/img/wall6.png", ((ImageTabAdapter) list.getAdapter()).getData().get(5));

        // Tapping the second tile must open a dialog whose content view is a single ImageView, and
        // the fragment must record wall2.png as selected.
        row(list, 1).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertEquals("file:///android_asset/img/wall2.png", WallpaperFragment.getSelectedPath((WallpaperFragment) page(1)));
    }

    /** The grid's load is held at the database copy while the user leaves the app. */
    @Test
    public void leavingBeforeTheWallpapersLoadLetsTheLoadEndQuietly() throws Exception {
        Host.prepare();
        // Removing the database file makes the load copy it again, which is where the loader is
        // expected to block.
        new File("/data/data/com.taltarex.yoidz.rings/databases/data.db").delete();
        List<Throwable> crashes = new ArrayList<>();
        Thread[] loader = new Thread[1];
        // A loader thread that tries to lock this same AssetManager waits here. The test finds it
        // as a BLOCKED thread with a WallpaperFragment frame in its stack. The screen is then torn
        // down while the load is still pending.
        synchronized (App.getContext().getAssets()) {
            app = Robolectric.buildActivity(MainActivity.class).setup();
            app.get().findViewById(R.id.tab2).performClick();
            Host.idleUntil(() -> (loader[0] = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getState() == Thread.State.BLOCKED && Arrays.stream(t.getStackTrace())
                            .anyMatch(f -> f.getClassName().contains("WallpaperFragment"))).findFirst().orElse(null)) != null);
            // The handler is set while the lock is still held, so anything thrown once the loader
            // resumes is collected.
            loader[0].setUncaughtExceptionHandler((t, e) -> crashes.add(e));
            app.pause().stop().destroy();
        }
        // After the lock is released, the loader has 10 s to finish. It must be dead and must have
        // thrown nothing.
        loader[0].join(10000);
        assertFalse(loader[0].isAlive());
        assertEquals(new ArrayList<>(), crashes);
    }

    /** A server that promises 4096 bytes, sends 100 and hangs up. */
    private static int cutServer() throws IOException {
        // Port 0 lets the system pick a free port. The socket listens on loopback only, with a
        // backlog of 1, for the single download that connects.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads request lines up to the blank line that ends the headers, then answers.
                while (!request.readLine().isEmpty()) {
                }
                // The header promises 4096 bytes, but only 100 follow before try-with-resources
                // closes both sockets, so the client sees the body end early.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n" + "x".repeat(100)).getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        // The socket is already bound, so the client can connect even before the thread reaches
        // accept().
        return server.getLocalPort();
    }

    private RecyclerView openList(int tab, int page, int rows) {
        // Launches a fresh MainActivity and keeps its controller in app.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().findViewById(tab).performClick();
        RecyclerView list = page(page).requireView().findViewById(R.id.list);
        // Waits until the expected row count is reached and the first row is bound, since loading
        // finishes off the main thread.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == rows && row(list, 0) != null);
        return list;
    }

    private Fragment page(int i) {
        ViewPager pager = app.get().findViewById(R.id.pager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        // Null for an unbound position lets the waits keep polling instead of failing.
        return holder == null ? null : holder.itemView;
    }

    private static String text(RecyclerView list, int i, int id) {
        View row = row(list, i);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertRow(RecyclerView list, int i, String title, String singer, String duration) {
        assertEquals(Arrays.asList(title, singer, duration),
                Arrays.asList(text(list, i, R.id.title), text(list, i, R.id.singer), text(list, i, R.id.duration)));
    }

    /** Taps the row and waits for its panel to be shown (open) or not. */
    private static void tapRow(RecyclerView list, int i, boolean open) {
        row(list, i).findViewById(R.id.itemLayout).performClick();
        // The row is looked up again on each check because it may be rebound while the panel
        // toggles.
        Host.idleUntil(() -> row(list, i) != null
                && (row(list, i).findViewById(R.id.setLayout).getVisibility() == View.VISIBLE) == open);
    }

    /**
     * Opens the row with a ring that takes 2 s to load: the tap doesn't wait for it, and the ring
     * plays once loaded.
     */
    private static ShadowMediaPlayer playRow(RecyclerView list, int i, String ring) {
        // Registers a 20 s duration with a 2000 ms preparation delay, so the player becomes
        // prepared only after 2 s of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RING + ring), new ShadowMediaPlayer.MediaInfo(20000, 2000));
        // SystemClock is Robolectric's clock, which moves only as the looper is advanced. The tap
        // must cost less than 2 s of it, so opening does not wait for the load.
        long tapped = SystemClock.uptimeMillis();
        tapRow(list, i, true);
        assertTrue(SystemClock.uptimeMillis() - tapped < 2000);
        ShadowMediaPlayer player = Host.players.get(Host.players.size() - 1);
        assertEquals(DataSource.toDataSource(RING + ring), player.getDataSource());
        // Advancing the looper 2 s finishes preparation, after which the ring must be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        return player;
    }

    private static void downloadRow(RecyclerView list, int i) {
        ShadowToast.reset();
        row(list, i).findViewById(R.id.downRingtones).performClick();
        // Waits for any toast, then requires the download-path prefix that a successful download
        // shows.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("下载路径："));
    }

    private static void assertMenu(TextView menu, boolean chosen) {
        // The expected size is the sp value converted with the screen's metrics: 18 sp when
        // chosen, 16 otherwise. For example, a scaled density of 2 gives 36 px versus 32 px.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, chosen ? 18 : 16,
                menu.getResources().getDisplayMetrics());
        assertEquals(sp, menu.getTextSize(), 0.01f);
        assertEquals(Color.parseColor(chosen ? "#FFFFFFFF" : "#C0B8D5"), menu.getCurrentTextColor());
    }
}
