package com.norvivik.applekeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.norvivik.applekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers shared by the screens and the keyboard. Files go under the external cache folder plus
 * nameFolder: theme backgrounds in it, previews in its "preview" folder, custom emoji in "emoji".
 */
public class MethodUtils {

    /**
     * True when this app's keyboard is among the enabled input methods.
     */
    public static boolean enableKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the selected input method is one of this app's.
     */
    public static boolean checkKeyboardSelect(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return id != null && id.startsWith(context.getPackageName() + "/");
    }

    /**
     * Offers the text to the apps that share plain text.
     */
    public static void shareApp(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "Share");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Decodes an image from the assets, or null when it can't be read.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves a custom emoji as a PNG named by the time, so the names sort oldest first.
     */
    public static void saveEmoji(Context context, Bitmap bitmap) {
        File dir = getFolder(context, "/emoji");
        long time = System.currentTimeMillis();
        while (new File(dir, time + ".png").exists()) {
            time++;
        }
        saveBitmap(bitmap, new File(dir, time + ".png"));
    }

    /**
     * Absolute paths of the saved custom emoji, oldest first.
     */
    public static ArrayList<String> getAllEmoji(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = getFolder(context, "/emoji").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Saves a theme background as a PNG where the keyboard reads custom backgrounds.
     */
    public static void saveImage(Context context, Bitmap bitmap, String name) {
        saveBitmap(bitmap, new File(getFolder(context, ""), name));
    }

    /**
     * Saves a theme preview as a PNG at getPreviewFile(context, name).
     */
    public static void saveImagePreview(Context context, Bitmap bitmap, String name) {
        saveBitmap(bitmap, getPreviewFile(context, name));
    }

    /**
     * The file of a custom theme's preview.
     */
    public static File getPreviewFile(Context context, String name) {
        return new File(getFolder(context, "/preview"), name);
    }

    /**
     * Returns a new bitmap of the same size and config with every visible pixel set to color.
     * SRC_IN keeps only the source alpha, so the icon shape is kept. The source bitmap is left
     * unchanged.
     */
    public static Bitmap changeColorBitmap(Bitmap sourceBitmap, int color) {
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, new Matrix(), paint);
        return resultBitmap;
    }

    /**
     * Plays the key click at volume 0..1.
     */
    public static void playSoundClick(Context context, float volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, volume);
    }

    /**
     * Vibrates for ms milliseconds.
     */
    public static void vibrateClick(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    /**
     * Converts dp to whole pixels.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The app's folder in the external cache plus sub, made if missing.
     */
    private static File getFolder(Context context, String sub) {
        File dir = new File(context.getExternalCacheDir().getAbsolutePath() + context.getString(R.string.nameFolder) + sub);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap to file as a PNG.
     */
    private static void saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
