/* Part of the TwoStageRate stand-in (see TwoStageRate): the first stage, a title and five stars. */
package twostagerate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public final class RatePromptDialog {
    /** Shared by every rater (TwoStageRate.setRatePromptTitle). */
    static String title = "How would you rate this app?";

    private RatePromptDialog() {
    }

    /** Choosing stars closes the prompt and opens the second stage; "Not now" or back dismisses it. */
    static AlertDialog show(final TwoStageRate rate) {
        RatingBar ratingBar = new RatingBar(rate.context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0F);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout layout = new LinearLayout(rate.context);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.addView(ratingBar);

        final AlertDialog dialog = new AlertDialog.Builder(rate.context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate.onDeclined(TwoStageRate.RESET_ON_DISMISS);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        rate.onDeclined(TwoStageRate.RESET_ON_DISMISS);
                    }
                })
                .create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (rating > 0 && dialog.isShowing()) {
                    dialog.dismiss();
                    rate.onRated(rating);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
