/*
 * Creates each page from its position, so the titles must be ordered photos, videos, device files,
 * and any position past 1 reads All_list. getCount follows the title array, so its length decides
 * how many pages exist.
 */
package com.daldanex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The album's three pages: 0 local photos, 1 local videos, 2 files of the device. The pages offer
 * no add-music action, so isShowAddMusic changes nothing.
 */
public class AlbumPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;

    public AlbumPagerAdapter(FragmentManager fm, String[] titles, boolean isShowAddMusic) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return AlbumPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
