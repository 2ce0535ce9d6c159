/* Part of the TwoStageRate stand-in (see TwoStageRate): the second stage after a low rating. */
package twostagerate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class FeedbackDialog {
    public String title = "Send feedback";
    public String description = "Tell us what we could do better.";

    /** "Send" hands the rating and the text to the listener; "Cancel" or back declines. */
    AlertDialog show(final TwoStageRate rate, final float rating) {
        final EditText input = new EditText(rate.context);
        AlertDialog dialog = new AlertDialog.Builder(rate.context)
                .setTitle(title)
                .setMessage(description)
                .setView(input)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate.onFeedbackSent(rating, input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate.onDeclined(TwoStageRate.RESET_ON_FEEDBACK_DECLINED);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        rate.onDeclined(TwoStageRate.RESET_ON_FEEDBACK_DECLINED);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
