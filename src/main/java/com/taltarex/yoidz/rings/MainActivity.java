/*
 * Builds the main screen's four pages and gives each tab button one page. initView creates the
 * fragments in a fixed order and hands them to the pager through TabPagerAdapter. It then maps tab
 * button i to page i, so the fragment list and the tabs array must keep the same order.
 */
package com.taltarex.yoidz.rings;

import androidx.viewpager.widget.ViewPager;

import com.taltarex.yoidz.rings.adapters.TabPagerAdapter;
import com.taltarex.yoidz.rings.base.BaseActivity;
import com.taltarex.yoidz.rings.base.BaseFragment;
import com.taltarex.yoidz.rings.fragment.AudioEditFragment;
import com.taltarex.yoidz.rings.fragment.RingTabFragment;
import com.taltarex.yoidz.rings.fragment.SettingFragment;
import com.taltarex.yoidz.rings.fragment.WallpaperFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main screen: the four tabs in a ViewPager, each tab button showing its page.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        ArrayList<BaseFragment> fragments = new ArrayList<>(Arrays.asList(
                new AudioEditFragment(), new WallpaperFragment(), new RingTabFragment(), new SettingFragment()));
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            // The lambda captures page, a final copy of i, because i itself keeps changing.
            // Passing false jumps straight to the page with no smooth scroll.
            findViewById(tabs[i]).setOnClickListener(v -> pager.setCurrentItem(page, false));
        }
    }
}
