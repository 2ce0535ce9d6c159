/* Part of the TwoStageRate stand-in (see TwoStageRate). */
package twostagerate;

/** Told when the feedback dialog is sent: the rating given in the prompt and the text typed. */
public interface FeedbackWithRatingReceivedListener {
    void onFeedbackReceived(float rating, String feedback);
}
