package app.account;

import co.privelio.timetracker.model.Feedback;
import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Once the user is known, stores the feedback under that user in the "feedbacks" collection, with
 * a new document id when the feedback has none.
 */
public final class FeedbackSubmitTask implements OnSuccessListener<User> {
    public final Feedback feedback;

    public FeedbackSubmitTask(Feedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onSuccess(User user) {
        feedback.setUser_id(user.getId());
        final DatabaseUtil util = DatabaseUtil.instance;
        if (feedback.getId() == null) {
            feedback.setId(util.generateDocumentId(DatabaseUtil.Collection.FEEDBACKS));
        }
        util.setDocument(DatabaseUtil.Collection.FEEDBACKS, feedback.getId(), feedback);
    }
}
