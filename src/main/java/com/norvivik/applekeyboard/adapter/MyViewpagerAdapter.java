/*
 * Gives the home pager a fresh fragment per page; FragmentPagerAdapter calls getItem only when it
 * holds no fragment for that page yet. Page count and tab titles both come from TITLES.
 */
package com.norvivik.applekeyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvivik.applekeyboard.ui.fragment.EmojiFragment;
import com.norvivik.applekeyboard.ui.fragment.ThemeFragment;

/**
 * Home pager: page 0 lists the themes, page 1 the saved custom emoji.
 */
public class MyViewpagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Themes", "Emoji"};

    public MyViewpagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gives the emoji page, so TITLES must keep exactly two
        // entries to match getItem.
        if (position == 0) {
            return new ThemeFragment();
        }
        return new EmojiFragment();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
