/*
 * Lists every stored theme in a two-column grid and marks the current one. The current theme is a
 * list position saved under "current_theme" in TinyDB. onResume reloads both the list and that
 * position. A tap saves the new position and redraws every row so the highlight moves.
 */
package com.norvivik.applekeyboard.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.model.ThemeCustom;
import com.norvivik.applekeyboard.realm.RealmController;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.TinyDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager page 0: a grid of every stored theme; tapping one makes it the keyboard's current theme.
 */
public class ThemeFragment extends Fragment {

    /**
     * Set in onCreateView and filled in onResume; click handlers update its current field
     * directly.
     */
    private ThemeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rcvTheme = (RecyclerView) inflater.inflate(R.layout.fragment_grid, container, false);
        rcvTheme.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ThemeAdapter();
        rcvTheme.setAdapter(adapter);
        return rcvTheme;
    }

    /**
     * Reloads the themes and the current one, so a theme saved in the editor shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.list = RealmController.getInstance().getAllTheme();
        // getInt returns 0 when nothing is stored, so on first use the first theme is marked.
        adapter.current = new TinyDB(getContext()).getInt("current_theme");
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows each theme's preview and name, marking the current one.
     */
    static class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {

        private List<ThemeCustom> list = new ArrayList<>();
        /**
         * A list position rather than an id, so it points at the right theme only while
         * getAllTheme keeps the same order.
         */
        private int current;

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
            // Final so the click listener can read the holder's position at click time, not the
            // position at creation.
            final Holder holder = new Holder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = holder.getAdapterPosition();
                    // Saved right away, so the keyboard and the next onResume read the new choice.
                    new TinyDB(v.getContext()).putInt("current_theme", current);
                    // Full refresh so both the old and the new row rebind their background
                    // colours.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        /**
         * Default themes' previews are assets; the others are files written by the theme editor.
         */
        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ThemeCustom theme = list.get(position);
            Bitmap preview;
            if (theme.isDefault()) {
                // Asset previews live under "preview/"; getImageFromAssetsFile returns null when
                // the asset can't be read, which leaves the image blank.
                preview = MethodUtils.getImageFromAssetsFile(holder.itemView.getContext(), "preview/" + theme.getPreview());
            } else {
                // decodeFile returns null for a missing or unreadable preview file, again leaving
                // the image blank.
                preview = BitmapFactory.decodeFile(MethodUtils.getPreviewFile(holder.itemView.getContext(), theme.getPreview()).getPath());
            }
            holder.imgPreview.setImageBitmap(preview);
            holder.tvName.setText(theme.getName());
            // Only the row at the saved position is blue; rebinding clears recycled rows to
            // transparent.
            holder.itemView.setBackgroundColor(position == current ? Color.parseColor("#2196f3") : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the preview and name views once per holder, so binding doesn't search the view
         * tree.
         */
        static class Holder extends RecyclerView.ViewHolder {
            ImageView imgPreview;
            TextView tvName;

            Holder(View view) {
                super(view);
                imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
                tvName = (TextView) view.findViewById(R.id.tvName);
            }
        }
    }
}
