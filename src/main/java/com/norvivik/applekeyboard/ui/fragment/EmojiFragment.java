/*
 * Shows the saved custom emoji as a four-column grid of images decoded from their file paths. The
 * list is replaced and redrawn on every onResume, so a file saved elsewhere appears when the page
 * returns to view.
 */
package com.norvivik.applekeyboard.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.utils.MethodUtils;

import java.util.ArrayList;

/**
 * Pager page 1: a grid of the saved custom emoji.
 */
public class EmojiFragment extends Fragment {

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume, where this field
     * is used.
     */
    private EmojiAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rcvEmoji = (RecyclerView) inflater.inflate(R.layout.fragment_grid, container, false);
        rcvEmoji.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new EmojiAdapter();
        rcvEmoji.setAdapter(adapter);
        return rcvEmoji;
    }

    /**
     * Reloads the list, so an emoji saved in the maker shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Replaces the whole list from the emoji folder; an empty folder gives an empty grid.
        adapter.list = MethodUtils.getAllEmoji(getContext());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows each saved emoji file as an image.
     */
    static class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty, so the grid shows nothing until the first onResume loads the paths.
         */
        private ArrayList<String> list = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_emoji, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is enough to wrap the item
            // view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * The cast requires item_saved_emoji's root view to be an ImageView; each bind decodes the
         * file again, at full size.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(list.get(position)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
