/* Part of the TwoStageRate stand-in (see TwoStageRate): when the prompt is due, and the rating threshold. */
package twostagerate;

public class Settings {
    /** Launches after which the prompt is due at once. */
    public int launchTimes = 5;
    /** Days since the install date after which the prompt is due. */
    public int installDays = 5;
    /** Events after which the prompt is due. */
    public int eventsTimes = 10;
    /** Ratings at or above this lead to the store; lower ones to the feedback dialog. */
    public float thresholdRating = 4.0F;
}
