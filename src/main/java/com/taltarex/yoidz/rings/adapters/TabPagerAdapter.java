/*
 * Supplies a pager with a fixed list of fragments in the given order, one page per fragment.
 * Titles are used only when a title list of matching size exists; otherwise the superclass title
 * is used.
 */
package com.taltarex.yoidz.rings.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.taltarex.yoidz.rings.base.BaseFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public TabPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // A null list is replaced with an empty one, so getCount returns 0 instead of failing.
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so the page at a position is always that same fragment
        // object.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when their count equals the fragment count; any mismatch falls back
        // to the superclass.
        if (titles != null && titles.size() == fragments.size())
            return titles.get(position);
        return super.getPageTitle(position);
    }
}
