package com.norvivik.applekeyboard.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.model.EmojiHistory;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.utils.MethodUtils;

import java.io.IOException;
import java.util.ArrayList;

import io.realm.RealmResults;

/**
 * Emoji pages of the keyboard: page 0 the recent emoji, then one grid per category folder
 * under emoji/ in the assets.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * Category folders under emoji/, in page order after the recent page; each also names its
     * tab icon, R.drawable.tab_ + the lower-case name.
     */
    public static final String[] category = {"People", "Nature", "Food", "Symbols"};

    private Context context;
    private RealmResults<EmojiHistory> listHistory;
    private clickEmoji clickEmoji;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
        listHistory = RealmController.with(context).getAllEmoji();
    }

    /**
     * Called with the asset file name (e.g. grin_1f600.png) and asset path of a tapped emoji;
     * mode is 1 on a category page and 0 on the recent page.
     */
    public interface clickEmoji {
        void onClickEmoji(int mode, String name, String path);
    }

    public void setClickEmoji(clickEmoji clickEmoji) {
        this.clickEmoji = clickEmoji;
    }

    /**
     * Stores the recent list and rebuilds the pages.
     */
    public void setListHistory(RealmResults<EmojiHistory> listHistory) {
        this.listHistory = listHistory;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return category.length + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Builds a 7-column grid of the page's asset paths; the recent page lists the newest first.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ArrayList<String> paths = new ArrayList<>();
        if (position == 0) {
            for (int i = listHistory.size() - 1; i >= 0; i--) {
                paths.add(listHistory.get(i).getPath());
            }
        } else {
            String folder = "emoji/" + category[position - 1];
            try {
                for (String name : context.getAssets().list(folder)) {
                    paths.add(folder + "/" + name);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerView.setAdapter(new GridAdapter(paths, position == 0 ? 0 : 1));
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One page's grid of emoji pictures; a tap reports the picture with the page's mode.
     */
    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> paths;
        private int mode;

        GridAdapter(ArrayList<String> paths, int mode) {
            this.paths = paths;
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String path = paths.get(position);
            ((ImageView) holder.itemView).setImageBitmap(MethodUtils.getImageFromAssetsFile(context, path));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickEmoji.onClickEmoji(mode, path.substring(path.lastIndexOf("/") + 1), path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
