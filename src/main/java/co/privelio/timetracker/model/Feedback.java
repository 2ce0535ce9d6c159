/*
 * Holds one feedback entry, a text and a rating, as a Firestore document. The constructor stamps
 * `created_at` with the device's current time, and `@ServerTimestamp` only fills a null field, so
 * the server time is used only if `setCreated_at(null)` runs before the write. `user_id` is set
 * only through its setter.
 */
package co.privelio.timetracker.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class Feedback {
  private Double rating = 0.0;
  private String feedback, id, user_id;
  @Nullable @ServerTimestamp private Date created_at;

  public Feedback (String id, String feedback, double rating) {
    this.id = id;
    this.feedback = feedback;
    this.rating = rating;
    created_at = new Date();
  }

  public Date getCreated_at() {
    return created_at;
  }

  public String getFeedback() {
    return feedback;
  }

  public String getId() {
    return id;
  }

  public Double getRating() {
    return rating;
  }

  public String getUser_id() {
    return user_id;
  }

  public void setCreated_at(Date created_at) {
    this.created_at = created_at;
  }

  public void setFeedback(String feedback) {
    this.feedback = feedback;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setRating(Double rating) {
    this.rating = rating;
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id;
  }
}
