/*
 * On a task's success, builds a Subscription from the constructor's name, plan, start date and
 * referral code plus the result user's id, and writes it to the SUBSCRIPTION collection under the
 * subscription's own id.
 */
package app.account;

import co.privelio.timetracker.model.Subscription;
import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Date;

public final class SubscriptionSaver implements OnSuccessListener {
    public final String name;
    public final String plan;
    public final Date startDate;
    public final String referralCode;

    public SubscriptionSaver(String name, String plan, Date startDate, String referralCode) {
        this.name = name;
        this.plan = plan;
        this.startDate = startDate;
        this.referralCode = referralCode;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a User throws ClassCastException.
        User user = (User) result;
        final var sub = new Subscription(name, user.getId(), plan, startDate, referralCode);
        final var util = DatabaseUtil.instance;
        util.setDocument(DatabaseUtil.Collection.SUBSCRIPTION, sub.getId(), sub);
    }
}
