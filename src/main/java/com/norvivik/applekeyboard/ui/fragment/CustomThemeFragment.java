/*
 * Builds one page of the theme editor entirely in code; the page number comes from the fragment
 * arguments. Every pick is sent out as a broadcast rather than stored here, so the receiving
 * activity owns the theme state. The gallery button, the background row and the blur checkbox work
 * together through sendBackground. That method clears blur before each new background and enables
 * blur only for a gallery picture. cbBlur is created only on page 0, and sendBackground is reached
 * only from that page's row and from the gallery result it starts.
 */
package com.norvivik.applekeyboard.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvivik.applekeyboard.common.Common;
import com.norvivik.applekeyboard.utils.MethodUtils;

/**
 * One page of the theme editor; each choice is sent as the broadcast CustomThemeActivity reads.
 * Page 0: background from the gallery or Common.bgStyle, and blur. Page 1: key shape from
 * Common.bgButton and key colour. Page 2: text colour.
 */
public class CustomThemeFragment extends Fragment {

    /**
     * Palette shared by the key-colour and text-colour rows; listeners send the colour int at the
     * tapped index, not the index itself.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.parseColor("#f44336"),
            Color.parseColor("#4caf50"), Color.parseColor("#2196f3"), Color.parseColor("#ffeb3b")};
    /**
     * Holds the blur checkbox between onCreateView and sendBackground; it stays null on pages 1
     * and 2.
     */
    private CheckBox cbBlur;

    /**
     * Makes the page at the given position of the pager.
     */
    public static CustomThemeFragment newInstance(int page) {
        CustomThemeFragment fragment = new CustomThemeFragment();
        // The page is kept in the arguments Bundle, which the framework restores when it recreates
        // the fragment; fields would be lost.
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Plain LinearLayout children stack top to bottom: gallery button, blur box, then the rows
        // added by addRow.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#9e9e9e"));
        // Any page other than 0 or 1 falls through to the text-colour page.
        int page = getArguments().getInt("page");
        if (page == 0) {
            Button btnGallery = new Button(getContext());
            btnGallery.setText("Gallery");
            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a picker for any image type; the chosen picture returns to
                    // onActivityResult with request code 1.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                }
            });
            root.addView(btnGallery);
            cbBlur = new CheckBox(getContext());
            cbBlur.setText("Blur");
            // Blur stays disabled until a gallery picture arrives, because sendBackground enables
            // it only when isGallery is true.
            cbBlur.setEnabled(false);
            cbBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Also fires when sendBackground unchecks a checked box, so is_blur=false is
                    // broadcast before the new background.
                    getContext().sendBroadcast(new Intent("broadcast_send_blur").putExtra("is_blur", isChecked));
                }
            });
            root.addView(cbBlur);
            addRow(root, Common.bgStyle, false, new onPick() {
                @Override
                public void onPick(int position) {
                    // Index 0 is kept for the gallery picture, so presets are shifted up by one;
                    // tapping the first preset sends 1.
                    sendBackground(new Intent("broadcast_send_background")
                            .putExtra("position_background", position + 1), false);
                }
            });
        } else if (page == 1) {
            addRow(root, Common.bgButton, false, new onPick() {
                @Override
                public void onPick(int position) {
                    // Shape and colour share one action, and type_send_button tells the receiver
                    // which extra to read; shape sends the raw index.
                    getContext().sendBroadcast(new Intent("broadcast_send_button")
                            .putExtra("type_send_button", "type_bg_button").putExtra("position_button", position));
                }
            });
            addRow(root, COLORS, true, new onPick() {
                @Override
                public void onPick(int position) {
                    // Sends the colour value itself; tapping index 2 sends the red parsed from
                    // #f44336.
                    getContext().sendBroadcast(new Intent("broadcast_send_button")
                            .putExtra("type_send_button", "type_color_button").putExtra("color_button", COLORS[position]));
                }
            });
        } else {
            addRow(root, COLORS, true, new onPick() {
                @Override
                public void onPick(int position) {
                    getContext().sendBroadcast(new Intent("broadcast_send_text").putExtra("color_text", COLORS[position]));
                }
            });
        }
        return root;
    }

    /**
     * Sends the picked gallery picture as background 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives a result code other than RESULT_OK, and nothing is sent.
        if (resultCode == Activity.RESULT_OK) {
            sendBackground(new Intent("broadcast_send_background").putExtra("position_background", 0)
                    .putExtra("uri_image", data.getData().toString()), true);
        }
    }

    /**
     * Clears the blur first (sent before the background), offers it only for a gallery picture,
     * then sends the background.
     */
    private void sendBackground(Intent intent, boolean isGallery) {
        // Unchecking first makes the blur-off broadcast go out ahead of the background broadcast
        // below.
        cbBlur.setChecked(false);
        cbBlur.setEnabled(isGallery);
        getContext().sendBroadcast(intent);
    }

    /**
     * Adds a row of tappable items, pictures (drawable ids) or colours, telling pick the position.
     */
    private void addRow(LinearLayout root, int[] items, boolean isColor, final onPick pick) {
        // The default horizontal orientation puts all items side by side in one line.
        LinearLayout row = new LinearLayout(getContext());
        int margin = MethodUtils.dpToPx(getContext(), 4);
        for (int i = 0; i < items.length; i++) {
            ImageView item = new ImageView(getContext());
            if (isColor) {
                item.setBackgroundColor(items[i]);
            } else {
                item.setImageResource(items[i]);
                item.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // Each listener needs its own final copy of the loop index.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick.onPick(position);
                }
            });
            // Zero width with weight 1 splits the row evenly; six colours each get a sixth of the
            // width, minus 4dp margins on every side, at 48dp tall.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, MethodUtils.dpToPx(getContext(), 48), 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(item, params);
        }
        root.addView(row);
    }

    /**
     * Callback through which each row reports the tapped position to its page-specific action.
     */
    private interface onPick {
        void onPick(int position);
    }
}
