/*
 * Shows a five-star rating dialog whose width is 95% of the screen. Tapping a star stores the
 * count, redraws the stars and updates the label and the submit text. Submit then routes by that
 * count: four or five opens the store listing, one to three opens an email chooser, and zero
 * shakes the rating bar. The exit flag decides whether leaving ends the host Activity or only
 * closes the dialog.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnono.apps.chiranjeevi.wallpapers.R;

public class RateDialog extends Dialog implements View.OnClickListener {

    /**
     * Ranges from 0 to 5, where 0 means no star has been chosen yet. setStarBar and the submit
     * branch both read it.
     */
    private int starNumber;
    /**
     * Kept in display order, so index i is star i+1. setStarBar relies on this to fill the first
     * starNumber entries.
     */
    private final ImageView[] imageViewStars = new ImageView[5];
    /**
     * When true, feedback and "later" finish the host Activity instead of only dismissing the
     * dialog.
     */
    private final boolean exit;
    private final Activity context;
    private ViewGroup ratingBar;
    private TextView tvRating, tvSubmit;

    public RateDialog(Activity context, boolean exit) {
        super(context);
        this.context = context;
        this.exit = exit;
        // The layout must be set before initView, because findViewById needs it. initView must run
        // before the shake, because it assigns ratingBar.
        setContentView(R.layout.activity_rate_dialog);
        initView();
        ratingBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        starNumber = 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, a screen 1080 pixels wide gives a dialog width of 1026 pixels (1080 × 0.95,
        // truncated).
        int width = (int) (displayMetrics.widthPixels * 0.95);
        this.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void initView() {
        tvSubmit = findViewById(R.id.tv_submit);
        TextView tvLater = findViewById(R.id.tv_later);
        ratingBar = findViewById(R.id.scaleRatingBar);
        tvRating = findViewById(R.id.tvRating);
        tvSubmit.setOnClickListener(this);
        tvLater.setOnClickListener(this);

        ImageView imageViewStar1 = findViewById(R.id.star_1);
        ImageView imageViewStar2 = findViewById(R.id.star_2);
        ImageView imageViewStar3 = findViewById(R.id.star_3);
        ImageView imageViewStar4 = findViewById(R.id.star_4);
        ImageView imageViewStar5 = findViewById(R.id.star_5);

        imageViewStar1.setOnClickListener(this);
        imageViewStar2.setOnClickListener(this);
        imageViewStar3.setOnClickListener(this);
        imageViewStar4.setOnClickListener(this);
        imageViewStar5.setOnClickListener(this);
        imageViewStars[0] = imageViewStar1;
        imageViewStars[1] = imageViewStar2;
        imageViewStars[2] = imageViewStar3;
        imageViewStars[3] = imageViewStar4;
        imageViewStars[4] = imageViewStar5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Four is the threshold between sending users to the store and asking for email
                // feedback.
                if (starNumber >= 4) {
                    gotoPlayStore();
                    // Only the dialog closes here; the host Activity stays open even when exit is
                    // true.
                    dismiss();
                } else if (starNumber > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto :"));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.app_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    // If the chooser cannot start, its message is shown as a toast. The dialog
                    // still closes, or the host still finishes, on the lines after.
                    try {
                        context.startActivity(Intent.createChooser(intent, "Send Email"));
                    } catch (Exception ex) {
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (exit) {
                        context.finish();
                    } else {
                        dismiss();
                    }
                } else {
                    // With no star chosen nothing is sent and the dialog stays open; the shake
                    // prompts a selection.
                    ratingBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                }
                break;
            // Both branches end the host Activity; with exit false the dialog is dismissed first.
            case R.id.tv_later:
                if (exit) {
                    context.finish();
                } else {
                    dismiss();
                    context.finish();
                }
                break;
            case R.id.star_1:
                starNumber = 1;
                setStarBar();
                break;
            case R.id.star_2:
                starNumber = 2;
                setStarBar();
                break;
            case R.id.star_3:
                starNumber = 3;
                setStarBar();
                break;
            case R.id.star_4:
                starNumber = 4;
                setStarBar();
                break;
            case R.id.star_5:
                starNumber = 5;
                setStarBar();
                break;
            default:
                break;
        }
    }

    private void setStarBar() {
        // For example, with starNumber 3 the entries at indices 0, 1 and 2 get the filled icon,
        // and those at 3 and 4 get the blurred one.
        for (int i = 0; i < imageViewStars.length; i++) {
            if (i < starNumber) {
                imageViewStars[i].setImageResource(R.drawable.ic_star);
            } else {
                imageViewStars[i].setImageResource(R.drawable.ic_star_blur);
            }
        }
        if (starNumber == 1) {
            tvRating.setText(context.getString(R.string.Very_bad));
        } else if (starNumber == 2) {
            tvRating.setText(context.getString(R.string.Poor));
        } else if (starNumber == 3) {
            tvRating.setText(context.getString(R.string.Just_okay));
        } else if (starNumber == 4) {
            tvRating.setText(context.getString(R.string.Good));
        } else if (starNumber == 5) {
            tvRating.setText(context.getString(R.string.Excellent));
        }

        // Uses the same threshold of 4 as onClick, so the button text matches what submit will do.
        if (starNumber < 4) {
            tvSubmit.setText(R.string.rating_dialog_feedback_title);
        } else {
            tvSubmit.setText(R.string.rating_dialog_submit);
        }
    }

    /**
     * Opens the store page for a fixed package id through an ACTION_VIEW intent on an https URL.
     */
    private void gotoPlayStore() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.galnono.apps.chiranjeevi.wallpapers"));
        context.startActivity(viewIntent);
    }
}
