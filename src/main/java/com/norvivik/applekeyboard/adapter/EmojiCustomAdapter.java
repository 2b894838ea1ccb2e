package com.norvivik.applekeyboard.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivik.applekeyboard.R;

import java.util.ArrayList;

/**
 * Keyboard grid of the saved custom emoji, after a first "add" cell that opens the emoji maker.
 */
public class EmojiCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private onClickEmojiCustom onClickEmojiCustom;
    private ArrayList<String> list = new ArrayList<>();

    public EmojiCustomAdapter(Context context, onClickEmojiCustom onClickEmojiCustom) {
        this.context = context;
        this.onClickEmojiCustom = onClickEmojiCustom;
    }

    /**
     * Called with the tapped cell's position and its image path (null for the add cell 0).
     */
    public interface onClickEmojiCustom {
        void onClickItemEmojiCustom(int position, String pathimg);
    }

    /**
     * Shows the given absolute paths of saved custom emoji.
     */
    public void update(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final String path = position == 0 ? null : list.get(position - 1);
        if (path == null) {
            ((ImageView) holder.itemView).setImageResource(R.drawable.ic_add_custom);
        } else {
            ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(path));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickEmojiCustom.onClickItemEmojiCustom(position, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }
}
