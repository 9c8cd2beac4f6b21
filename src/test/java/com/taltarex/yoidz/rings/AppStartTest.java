/*
 * Checks that start-up creates the music folder and that each tab button brings its own page
 * forward with the expected title. The pages' top bars use two different ids, so bars lists the id
 * per tab. The tabs, bars and titles arrays line up by index.
 */
package com.taltarex.yoidz.rings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.adapters.TabPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndEachTabShowsItsPage() {
        Host.prepare();
        assertTrue(new java.io.File(App.getContext().getMusicDir()).isDirectory());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        int[] bars = {R.id.topBar, R.id.topBar, R.id.topBar, R.id.topbar};
        String[] titles = {"音频剪辑", "壁纸", "铃声库", "个人中心"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Host.idleUntil(() -> true);
            assertEquals(i, pager.getCurrentItem());
            // getItem returns the fragment the adapter holds, and requireView throws if that page
            // never created its view. The lookup therefore also proves each page was shown.
            QMUITopBarLayout bar = ((TabPagerAdapter) pager.getAdapter()).getItem(i).requireView().findViewById(bars[i]);
            assertEquals(titles[i], bar.getTitleView().getText().toString());
        }
    }
}
