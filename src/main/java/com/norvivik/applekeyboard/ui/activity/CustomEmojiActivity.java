/*
 * Lets the user build an emoji by layering sticker pictures on a square canvas and then saving the
 * canvas as one image. A pager of sticker categories calls onClickSticker with an asset path. The
 * key of the selected page, kept in keyHashMap by onPageSelected, decides which layer the picture
 * goes to, so each category holds at most one StickerView in hashMapSticker. mCurrentView tracks
 * the layer in edit mode, and the base layer under keySticker[0] is switched out of edit mode
 * after every change to it. Clearing removes every layer and restores the default base shape, as
 * onCreate does.
 */
package com.norvivik.applekeyboard.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.adapter.StickerPagerAdapter;
import com.norvivik.applekeyboard.adsmob.AdmobController;
import com.norvivik.applekeyboard.common.Common;
import com.norvivik.applekeyboard.sticker.view.StickerView;
import com.norvivik.applekeyboard.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomEmojiActivity extends AppCompatActivity implements View.OnClickListener, StickerPagerAdapter.onClickSticker, ViewPager.OnPageChangeListener {

    private TextView tvObjectSticker, tvSave;
    private RelativeLayout rltMain;
    private LinearLayout.LayoutParams paramsMain;
    private ImageView imgBack, imgClear;
    private ViewPager viewPagerSticker;
    private TabLayout tabSticker;
    private StickerPagerAdapter stickerPagerAdapter;
    /**
     * Starts at the first category, matching the pager's first page, so picks made before any page
     * change replace the base layer.
     */
    private String keyHashMap = Common.keySticker[0];
    private String KEY_CLEARCUSTOMEMOJI  = "KEY_CLEARCUSTOMEMOJI";
    private String KEY_BACKCUSTOMEMOJI = "KEY_BACKCUSTOMEMOJI";
    private RelativeLayout mContentRootView;
    private StickerView mCurrentView;

    /**
     * One layer per category key: adding under a key already present swaps that view's bitmap
     * instead of stacking a second view.
     */
    private HashMap<String, StickerView> hashMapSticker;
    private ArrayList<StickerView> mViews;

    /**
     * Creates hashMapSticker, which addStickerView reads, so this must run before any sticker is
     * added.
     */
    private void findViews(){
        hashMapSticker = new HashMap<>();

        tvObjectSticker = (TextView) findViewById(R.id.tvObjectSticker);
        rltMain = (RelativeLayout) findViewById(R.id.rltMain);
        paramsMain = (LinearLayout.LayoutParams) rltMain.getLayoutParams();
        // Width and height are both set to the screen width, so the canvas is square; a 1080 px
        // wide screen gives 1080 x 1080.
        paramsMain.width = getResources().getDisplayMetrics().widthPixels;
        paramsMain.height = getResources().getDisplayMetrics().widthPixels;
        rltMain.setLayoutParams(paramsMain);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvSave = (TextView) findViewById(R.id.tvSave);
        imgClear = (ImageView) findViewById(R.id.imgClear);
        viewPagerSticker = (ViewPager) findViewById(R.id.viewPagerSticker);
        tabSticker = (TabLayout) findViewById(R.id.tabSticker);
        stickerPagerAdapter = new StickerPagerAdapter(this);
        viewPagerSticker.setAdapter(stickerPagerAdapter);
        stickerPagerAdapter.setClickSticker(this);
        // setupWithViewPager creates the tabs from the adapter, so setupTabLayout must come after
        // it; Common.tabSticker is indexed by tab position and needs an entry for every tab.
        tabSticker.setupWithViewPager(viewPagerSticker);
        viewPagerSticker.addOnPageChangeListener(this);
        setupTabLayout();

        mContentRootView = (RelativeLayout) findViewById(R.id.mContentRootView);
        mViews = new ArrayList<StickerView>();

        imgClear.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        mContentRootView.setOnClickListener(this);
    }

    public void setupTabLayout(){
        for (int i = 0; i < tabSticker.getTabCount(); i++) {
            tabSticker.getTabAt(i).setIcon(Common.tabSticker[i]);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_emoji);

        findViews();
        tvObjectSticker.setText(Common.sticker[0]);

        Bitmap bitmap = MethodUtils.getImageFromAssetsFile(this, "custom_emoji/Shape/1.png");
        addStickerView(bitmap, Common.keySticker[0]);
        // addStickerView put the base layer in edit mode through setCurrentEdit; this turns it off
        // again so the base shape shows no edit state.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /**
     * For a known key only the bitmap changes and the view keeps its place and edit state;
     * otherwise a full-size view is added above the earlier ones, registered under the key and
     * made current.
     */
    private void addStickerView(Bitmap bitmap, final String key){
        if (hashMapSticker.containsKey(key)){
            hashMapSticker.get(key).setBitmap(bitmap);
        }else {
            final StickerView stickerView = new StickerView(this);
            stickerView.setBitmap(bitmap);
            stickerView.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDeleteClick() {
                    // Both the map entry and the view are removed, so a later pick in this
                    // category adds a fresh layer.
                    hashMapSticker.remove(key);
                    mContentRootView.removeView(stickerView);

                }

                @Override
                public void onEdit(StickerView stickerView) {
                    // Moves edit mode to the touched layer; the base layer becomes mCurrentView
                    // but is switched straight back out of edit mode.
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerView;
                    mCurrentView.setInEdit(true);
                    if (stickerView == hashMapSticker.get(Common.keySticker[0])){
                        mCurrentView.setInEdit(false);
                    }
                }

                @Override
                public void onTop(StickerView stickerView) {

                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mContentRootView.addView(stickerView, lp);
            hashMapSticker.put(key, stickerView);

            setCurrentEdit(stickerView);

        }
    }

    /**
     * Keeps at most one layer in edit mode by switching the previous one off first.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }


    @Override
    public void onClick(View v) {
        if (v == imgBack){

            AdmobController.adFullScreen(getResources().getString(R.string.app_id),
                    getResources().getString(R.string.full_ads_unit_id), CustomEmojiActivity.this,
                    KEY_BACKCUSTOMEMOJI, 2,3);
            finish();
        }else if (v == tvSave){

            saveEmojiCustom();

            AdmobController.adFullScreen(getResources().getString(R.string.app_id),
                    getResources().getString(R.string.full_ads_unit_id), CustomEmojiActivity.this,
                    KEY_BACKCUSTOMEMOJI, 2,3);
        }else if (v == imgClear){

            clearCustomEmoji();

            AdmobController.adFullScreen(getResources().getString(R.string.app_id),
                    getResources().getString(R.string.full_ads_unit_id), CustomEmojiActivity.this,
                    KEY_CLEARCUSTOMEMOJI, 2,3);

        }else if (v == mContentRootView) {
            // A tap on the canvas outside any layer ends edit mode.
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
        }
    }

    @Override
    public void onClickSticker(int position, String path) {
        Bitmap bitmap = MethodUtils.getImageFromAssetsFile(this, path);
        addStickerView(bitmap, keyHashMap);
        // Same rule as onCreate: a pick that replaced the base layer leaves it out of edit mode.
        if (keyHashMap.equals(Common.keySticker[0]) && mCurrentView != null){
            mCurrentView.setInEdit(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Common.sticker and Common.keySticker are both indexed by page position.
        tvObjectSticker.setText(Common.sticker[position]);
        keyHashMap = Common.keySticker[position];
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void saveEmojiCustom(){
        // Edit mode is switched off before the canvas is captured from its drawing cache.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        mContentRootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = mContentRootView.getDrawingCache();
        MethodUtils.saveEmoji(this, bitmap);
        Toast.makeText(CustomEmojiActivity.this, "Success", Toast.LENGTH_SHORT).show();


    }

    private void clearCustomEmoji(){

        // Removes the view for each known category key, then empties the map before the default
        // base layer is added back under key 0.
        for (int i = 0 ; i < Common.keySticker.length ; i++){
            if (hashMapSticker.containsKey(Common.keySticker[i])){
                mContentRootView.removeView(hashMapSticker.get(Common.keySticker[i]));
            }
        }
        hashMapSticker.clear();
        Bitmap bitmap = MethodUtils.getImageFromAssetsFile(this, "custom_emoji/Shape/1.png");
        addStickerView(bitmap, Common.keySticker[0]);
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }
}
