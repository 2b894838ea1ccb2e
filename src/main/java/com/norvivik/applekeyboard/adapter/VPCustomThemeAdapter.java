/*
 * Gives each editor page a CustomThemeFragment built from its position, so positions 0, 1 and 2
 * line up with the titles in order. The page count follows the title list.
 */
package com.norvivik.applekeyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvivik.applekeyboard.ui.fragment.CustomThemeFragment;

/**
 * Pager of the theme editor: the background, button and text pages.
 */
public class VPCustomThemeAdapter extends FragmentPagerAdapter {

    private String[] titles = {"Background", "Button", "Text"};

    public VPCustomThemeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made only when the pager has none kept for this page.
        return CustomThemeFragment.newInstance(position);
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
