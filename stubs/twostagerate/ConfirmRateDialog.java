/* Part of the TwoStageRate stand-in (see TwoStageRate): the second stage after a high rating. */
package twostagerate;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConfirmRateDialog {
    public String description = "Would you rate the app in the store?";

    /** "Rate" opens the app's store page; "No, thanks" or back declines. */
    AlertDialog show(final TwoStageRate rate) {
        AlertDialog dialog = new AlertDialog.Builder(rate.context)
                .setMessage(description)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate.openStorePage();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate.onDeclined(TwoStageRate.RESET_ON_RATING_DECLINED);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        rate.onDeclined(TwoStageRate.RESET_ON_RATING_DECLINED);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
