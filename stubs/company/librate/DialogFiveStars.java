// Stand-in for the rating-dialog library company.librate, which is not served here.
package company.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * Asks for a rating of one to five stars. A rating is remembered; four or five stars open the
 * app's store page, fewer write to the feedback address.
 */
public class DialogFiveStars {

    private static final String KEY_RATING = "rating";

    private final Context context;
    private final String feedbackEmail;
    private boolean finish;

    public DialogFiveStars(Context context, String feedbackEmail) {
        this.context = context;
        this.feedbackEmail = feedbackEmail;
    }

    /**
     * True once the user has rated.
     */
    public boolean isRate() {
        return preferences().contains(KEY_RATING);
    }

    /**
     * Whether the activity finishes after a rating.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * Shows the five stars and a Rate button.
     */
    public void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setView(layout)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate((int) ratingBar.getRating());
                    }
                })
                .show();
    }

    /**
     * Remembers the rating, then opens the store page or the feedback mail.
     */
    private void rate(int stars) {
        preferences().edit().putInt(KEY_RATING, stars).apply();
        Intent intent;
        if (stars >= 4) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        }
        context.startActivity(intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("DialogFiveStars", Context.MODE_PRIVATE);
    }
}
