/*
 * Robolectric tests that drive the app's screens by clicking views and then check what each click
 * started or changed. Most tests build MainActivity, switch tabs with tab(), click with tap(), and
 * use follow() to turn the intent a screen started into a running activity of the expected class.
 * The settings tab (index 3) is checked for the policy and privacy rows, mail feedback and the ad
 * notice toggle, whose state must survive a freshly built MainActivity. The home tab (index 0) is
 * checked for the mix and merge buttons. Every test starts with Host.prepare().
 */
package com.taltarex.yoidz.rings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.activity.FeedbackActivity;
import com.taltarex.yoidz.rings.activity.MergeActivity;
import com.taltarex.yoidz.rings.activity.MixActivity;
import com.taltarex.yoidz.rings.activity.PrivacyActivity;
import com.taltarex.yoidz.rings.ads.AdManager2;
import com.taltarex.yoidz.rings.adapters.TabPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void policyAndPrivacyRowsShowTheChannelsTextsFromTheServer() throws Exception {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(main, 3);
        // Rows and expected top-bar titles pair by index: first the user agreement row, then the
        // privacy policy row.
        int[] rows = {R.id.policy, R.id.layoutPrivacy};
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < rows.length; i++) {
            tap(page.findViewById(rows[i]));
            // Each pass consumes the one intent its tap started, so the second pass sees only the
            // privacy row's intent.
            PrivacyActivity privacy = follow(main, PrivacyActivity.class);
            TextView content = privacy.findViewById(R.id.tv_content);
            // The text is not there right after setup, so the test waits until the content view is
            // non-empty before comparing.
            Host.idleUntil(() -> content.length() > 0);
            // The first row expects the data file's type 1 text and the second row type 0: i = 0
            // reads key "9.1", i = 1 reads "9.0".
            assertEquals(policyText(1 - i), content.getText().toString());
            assertEquals(titles[i], title(privacy));
        }
    }

    @Test
    public void aTypeTheServerLacksShowsTheLoadFailureTip() {
        Host.prepare();
        // The screen is started directly with 2 in its "type" extra, with no row tap; the test
        // expects the load-failure dialog and an empty content view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", 2);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        Host.idleUntil(() -> Host.lastDialogTexts().contains("加载失败，请检查网络是否连接"));
        assertEquals("", ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void feedbackGoesToAMailAppAndTheScreenCloses() {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(tab(main, 3).findViewById(R.id.feedback));
        FeedbackActivity feedback = follow(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("  铃声很好听  ");
        tap(feedback.findViewById(R.id.btn_submit));
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedback_email), mail.getDataString());
        // The text was typed with spaces on both sides, so this expects the feedback screen to
        // trim it before putting it in the mail.
        assertEquals("铃声很好听", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithoutTextOrWithoutAMailAppShowsATipAndStays() {
        Host.prepare();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("   ");
        tap(feedback.findViewById(R.id.btn_submit));
        assertTrue(Host.lastDialogTexts().contains("请输入反馈内容"));
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());

        // With activity checking on, Robolectric makes startActivity throw
        // ActivityNotFoundException when nothing resolves the intent, which is how a device
        // without a mail app is simulated; the screen must catch it and show the no-mail-app tip.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("建议");
        tap(feedback.findViewById(R.id.btn_submit));
        assertTrue(Host.lastDialogTexts().contains("未找到邮件应用"));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void adNoticeToggleFlipsStoresAndSurvivesANewStart() {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView toggle = tab(main, 3).findViewById(R.id.qib_user_notice);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(R.mipmap.icon_set_notice_open, icon(toggle));

        tap(toggle);
        assertEquals(R.mipmap.icon_set_notice_close, icon(toggle));
        assertFalse(AdManager2.isAdNoticeOpen());
        // The TTAdSdk stub keeps the data string of the last config given to it, so this checks
        // that switching off pushed a config with value "0"; switching back on must push "1".
        assertTrue(TTAdSdk.getConfig().getData().contains("\"value\":\"0\""));
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());

        // A second MainActivity is built without another Host.prepare(), so the closed icon can
        // only come from the stored setting.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        toggle = tab(main, 3).findViewById(R.id.qib_user_notice);
        assertEquals(R.mipmap.icon_set_notice_close, icon(toggle));

        tap(toggle);
        assertEquals(R.mipmap.icon_set_notice_open, icon(toggle));
        assertTrue(AdManager2.isAdNoticeOpen());
        assertTrue(TTAdSdk.getConfig().getData().contains("\"value\":\"1\""));
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mixButtonPassesTheAdFlowAndTheNextScreenHidesItsAds() {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(main, 0);
        tap(page.findViewById(R.id.mixButton));
        MixActivity mix = follow(main, MixActivity.class);
        // Once the ad flow has let the tap through to MixActivity, the ad manager must exist.
        assertNotNull(AdManager2.getAdManager());
        assertEquals(View.GONE, mix.findViewById(R.id.fl_ad1).getVisibility());
        assertEquals(View.GONE, mix.findViewById(R.id.fl_ad2).getVisibility());

        // The SDK is up now: a second request goes straight on.
        tap(page.findViewById(R.id.mergeButton));
        // Only follow()'s check of the started intent's target class matters here; the built
        // MergeActivity is not used.
        follow(main, MergeActivity.class);
    }

    private static View tab(MainActivity main, int index) {
        // The index picks the tab to click: 0 is tab1, and 3, where the settings rows live, is
        // tab4.
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        tap(main.findViewById(tabs[index]));
        ViewPager pager = main.findViewById(R.id.pager);
        // The fragment comes from the adapter at the same index; requireView() throws if its view
        // has not been created yet, which fails the test.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(index).requireView();
    }

    /** A tap, then the main looper idled (the rows' click listener drops taps until it runs). */
    private static void tap(View view) {
        // performClick() returns true only when a click listener ran, so this also fails on a view
        // with no listener.
        assertTrue(view.performClick());
        Host.idleUntil(() -> true);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity() removes and returns the oldest recorded intent, or null if
        // none, so each follow() consumes exactly one started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the started intent itself, so its extras, such as the privacy
        // type, reach the new screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String title(Activity activity) {
        return ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTitleView().getText().toString();
    }

    private static int icon(ImageView view) {
        // Robolectric records which resource a drawable was created from, so icons are compared by
        // resource id rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The text the stand-in server's data file holds for channel 9 (vivo) and the type. */
    private static String policyText(int type) throws Exception {
        Properties texts = new Properties();
        // The relative path resolves against the test JVM's working directory, so the tests must
        // run from the directory that holds stubs/.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/policy.properties"), StandardCharsets.UTF_8)) {
            texts.load(reader);
        }
        // Keys are "9." plus the type, so type 1 reads "9.1"; a missing key gives null, which then
        // fails the comparison.
        return texts.getProperty("9." + type);
    }
}
