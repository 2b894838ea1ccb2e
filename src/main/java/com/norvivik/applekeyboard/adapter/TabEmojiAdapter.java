/*
 * Keeps the index of the highlighted tab and redraws every tab when it changes. A tap only reports
 * its position to the listener and does not move the highlight itself; the highlight moves only
 * through setSelected. Tab i stands for page i of EmojiPagerAdapter.
 */
package com.norvivik.applekeyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivik.applekeyboard.R;

/**
 * Tab icons of the emoji pages: the recent tab, then one per EmojiPagerAdapter.category; the
 * selected tab gets a background colour.
 */
public class TabEmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private onClickTab onClickTab;
    /**
     * Starts on the recent tab at position 0.
     */
    private int selected = 0;

    public TabEmojiAdapter(Context context, onClickTab onClickTab) {
        this.context = context;
        this.onClickTab = onClickTab;
    }

    /**
     * Called with the page position of a tapped tab.
     */
    public interface onClickTab {
        void onClickTab(int position);
    }

    /**
     * Marks the tab of the given page as the current one.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView imageView = (ImageView) holder.itemView;
        // Tab 0 uses the recent icon. Any other tab looks its drawable up by name, so tab 2 gives
        // tab_nature; getIdentifier returns 0 when no drawable has that name.
        imageView.setImageResource(position == 0 ? R.drawable.tab_recent : context.getResources().getIdentifier(
                "tab_" + EmojiPagerAdapter.category[position - 1].toLowerCase(), "drawable", context.getPackageName()));
        // Unselected tabs are set back to transparent on every bind, so a recycled view does not
        // keep an old highlight.
        imageView.setBackgroundColor(position == selected ? context.getResources().getColor(R.color.color_background_emoji_customemoji)
                : context.getResources().getColor(android.R.color.transparent));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickTab.onClickTab(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One tab per category, plus one for the recent page.
        return EmojiPagerAdapter.category.length + 1;
    }
}
