package belderia.tool.dslrcamera.ratingdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import belderia.tool.dslrcamera.R;

/**
 * Asks for a rating of one to five stars. A rating above the upper bound goes to the review
 * listener; one at or below it opens an e-mail to the support address for feedback.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {

    private static final String PREFS = "five_stars_dialog";
    private static final String KEY_CALLS = "show_after_calls";

    private final Context context;
    private final String supportEmail;
    private String rateText;
    private String title;
    private boolean forceMode;
    private ReviewListener reviewListener;
    private int upperBound = 4;
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        rateText = context.getString(R.string.rating_rate);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * True: the dialog can't be cancelled, only left by rating.
     */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    /**
     * Counts this call across runs and shows the dialog once the count reaches n; 0 shows it at once.
     */
    public void showAfter(int n) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int calls = prefs.getInt(KEY_CALLS, 0) + 1;
        prefs.edit().putInt(KEY_CALLS, calls).apply();
        if (calls >= n) {
            show();
        }
    }

    private void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_five_stars, null);
        ratingBar = view.findViewById(R.id.rbStars);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(rateText, this)
                .setCancelable(!forceMode)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int rating = (int) ratingBar.getRating();
        if (rating > upperBound) {
            if (reviewListener != null) {
                reviewListener.onReview(rating);
            }
        } else {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
        }
    }
}
