/*
 * Builds each page on demand as a four-column GridView. It lists the category's asset files, then
 * decodes each picture only when its cell is drawn. A tap passes the cell index and its full asset
 * path to the listener given through setClickSticker. The pager's container gets the grid itself,
 * and that grid is also the key object the pager compares in isViewFromObject and removes in
 * destroyItem.
 */
package com.norvivik.applekeyboard.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvivik.applekeyboard.common.Common;
import com.norvivik.applekeyboard.utils.MethodUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * Pager of the emoji maker: one page per category of Common.keySticker, each a grid of the
 * pictures in the assets folder custom_emoji/<category>/.
 */
public class StickerPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Must be set before the first tap, since onItemClick calls it with no null check.
     */
    private onClickSticker clickSticker;

    /**
     * Told which picture was tapped: its position in the grid and its asset path.
     */
    public interface onClickSticker {
        void onClickSticker(int position, String path);
    }

    public StickerPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets the listener told when a picture is tapped.
     */
    public void setClickSticker(onClickSticker clickSticker) {
        this.clickSticker = clickSticker;
    }

    @Override
    public int getCount() {
        return Common.keySticker.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from Common.sticker at the same index as the folder in Common.keySticker, so
        // the two lists must stay the same length.
        return Common.sticker[position];
    }

    /**
     * Builds the grid of one category's pictures, sorted by file name.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, position 1 gives the folder custom_emoji/Eyes.
        final String folder = "custom_emoji/" + Common.keySticker[position];
        final String[] files;
        try {
            files = context.getAssets().list(folder);
        } catch (IOException e) {
            // A missing or unreadable folder becomes an unchecked exception, so the page fails to
            // build rather than showing an empty grid.
            throw new RuntimeException(e);
        }
        // Sorting by name fixes the order of the cells, so the index given to the listener matches
        // what is shown: files b.png and a.png become a.png at 0 and b.png at 1.
        Arrays.sort(files);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.length;
            }

            @Override
            public Object getItem(int i) {
                return files[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Reuses the cell the grid hands back when it has one. The layout params are set
                // again on each call, giving every cell the full column width and a height of 64
                // dp.
                ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        MethodUtils.dpToPx(context, 64)));
                imageView.setImageBitmap(MethodUtils.getImageFromAssetsFile(context, folder + "/" + files[i]));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Builds the path from the same sorted array the cell was drawn from, so the
                // reported path is the picture that was tapped.
                clickSticker.onClickSticker(i, folder + "/" + files[i]);
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
