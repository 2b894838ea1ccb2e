/*
 * Shows and edits the key-press settings stored in TinyDB: sound on/off and volume, vibration
 * on/off and length, and the popup flag. onCreate loads the stored values into switches and seek
 * bars before attaching any listeners, so filling the controls writes nothing back. After that,
 * every switch change is stored at once. Seek bar values are stored, and previewed by a click
 * sound or vibration, only when a user drag ends.
 */
package com.norvivik.applekeyboard.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.norvivik.applekeyboard.R;
import com.norvivik.applekeyboard.adsmob.AdmobController;
import com.norvivik.applekeyboard.utils.MethodUtils;
import com.norvivik.applekeyboard.utils.TinyDB;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgBack;
    private Switch switchSound, switchVibrate, switchPopup;
    private SeekBar seekBarSound, seekBarVibrate;

    private boolean isSound, isVibrate, isShowPopup;
    private float volume;
    private long millis;

    private TinyDB tinyDB;

    /**
     * Each flag records whether the most recent progress change came from the user.
     * onStopTrackingTouch reads it to decide whether to save.
     */
    private boolean fromUserSound = false;
    private boolean fromUserVibrate = false;

    private String KEY_SETTING_KEYBOARD = "KEY_SETTING_KEYBOARD";

    private void findViews() {
        // findViews also creates the TinyDB instance, so it must run before onCreate reads any
        // setting.
        tinyDB = new TinyDB(this);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        switchSound = (Switch) findViewById(R.id.swtichSound);
        seekBarSound = (SeekBar) findViewById(R.id.seekBarSound);
        switchVibrate = (Switch) findViewById(R.id.swtichVibrate);
        seekBarVibrate = (SeekBar) findViewById(R.id.seekBarVibrate);
        switchPopup = (Switch) findViewById(R.id.swtichPopup);
        imgBack.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Shows a full-screen ad on each open, under this screen's own key.
        AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), this ,KEY_SETTING_KEYBOARD, 2, 2);
        findViews();

        isSound = tinyDB.getBoolean("is_press_sound");
        isVibrate = tinyDB.getBoolean("is_press_vibrate");
        volume = tinyDB.getFloat("volume_sound");
        // Only this read passes an explicit default of 0. A stored 50 ms gives a vibration bar
        // progress of 50.
        millis = tinyDB.getLong("vibrate_ms", 0);
        isShowPopup = tinyDB.getBoolean("is_show_popup");

        // Volume is stored as 0 to 1 and shown as 0 to 100. For example, 0.5 becomes progress 50,
        // and the cast to int drops any fraction.
        float progress = volume * 100;

        switchSound.setChecked(isSound);
        switchVibrate.setChecked(isVibrate);
        seekBarSound.setProgress((int) progress);
        seekBarVibrate.setProgress((int) millis);
        // A disabled switch also disables its seek bar, so a volume or length can only be changed
        // while that feature is on.
        seekBarSound.setEnabled(isSound);
        seekBarVibrate.setEnabled(isVibrate);
        switchPopup.setChecked(isShowPopup);



        // Listeners are attached only after the controls are filled, so the setProgress and
        // setChecked calls above trigger none of them.
        seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fromUserSound = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (fromUserSound) {
                    // The value is turned back into the stored range. A drag ending at 35 plays
                    // the click at 0.35 and saves 0.35.
                    MethodUtils.playSoundClick(SettingActivity.this, seekBar.getProgress() / 100.0f);
                    tinyDB.putFloat("volume_sound", seekBar.getProgress() / 100.0f);
                }
            }
        });

        seekBarVibrate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fromUserVibrate = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (fromUserVibrate) {
                    // The progress goes straight through as the length. A drag ending at 80
                    // vibrates with 80 and saves 80 under "vibrate_ms".
                    MethodUtils.vibrateClick(SettingActivity.this, seekBar.getProgress());
                    tinyDB.putLong("vibrate_ms", seekBar.getProgress());
                }
            }
        });

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Keeps the matching seek bar usable only while its switch is on, and saves the
                // new state at once.
                if (isChecked == true) {
                    seekBarSound.setEnabled(true);
                } else {
                    seekBarSound.setEnabled(false);
                }
                tinyDB.putBoolean("is_press_sound", isChecked);
            }
        });

        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    seekBarVibrate.setEnabled(true);
                } else {
                    seekBarVibrate.setEnabled(false);
                }
                tinyDB.putBoolean("is_press_vibrate", isChecked);
            }
        });

        switchPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Saved at once; no other control depends on this switch.
                tinyDB.putBoolean("is_show_popup", isCheck);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        }
    }

}
