/*
 * Represents a user's timesheet for one project as a Firestore document. `makeTimesheet` builds
 * one from code: it marks it not deleted and turns a null user name into an empty string. The
 * no-argument constructor serves Firestore mapping and leaves every field null. There are no
 * setters, so fields are set only through these two paths.
 */
package co.privelio.timetracker.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class Timesheet {
  private Boolean deleted;
  private String id, project, user_id, user_name;
  @Nullable @ServerTimestamp private Date created_at;

  public static Timesheet makeTimesheet(String id, String project, String userId, String userName) {
    Timesheet timesheet = new Timesheet();
    timesheet.id = id;
    timesheet.project = project;
    timesheet.deleted = false;
    timesheet.user_id = userId;
    timesheet.user_name = userName;

    if (userName == null) timesheet.user_name = "";
    return timesheet;
  }

  @SuppressWarnings("unused")
  public Timesheet() {
  }

  public Date getCreated_at() {
    return created_at;
  }

  public Boolean getDeleted() {
    return deleted;
  }

  public String getId() {
    return id;
  }

  public String getProject() {
    return project;
  }

  public String getUser_id() {
    return user_id;
  }

  public String getUser_name() {
    return user_name;
  }

}
