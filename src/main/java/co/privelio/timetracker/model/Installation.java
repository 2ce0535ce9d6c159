/*
 * Describes one app install as a Firestore document: device model and product, Android API level,
 * app version and owning user. `makeInstallation` fills these from `Build`. `updateVersionProps`
 * refreshes the OS and app version, and `updateLastSeen` clears `last_seen` so the server stamps
 * the current time on the next write.
 */
package co.privelio.timetracker.model;

import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class Installation {
  private String ad_id, app_version, device_type, id, idfa, os_version, platform, user_id;
  @Nullable @ServerTimestamp private Date created_at, last_seen;

  public static Installation makeInstallation(String id, String userId) {
    Installation installation = new Installation();

    installation.id = id;
    installation.platform = "android";
    installation.ad_id = "todo";
    installation.idfa = "";
    // `device_type` joins model and product as "MODEL (PRODUCT)"; `os_version` is "api " plus the
    // SDK level, for example "api 33".
    installation.device_type = Build.MODEL + " (" + Build.PRODUCT + ")";
    installation.user_id = userId;
    installation.os_version = "api " + Build.VERSION.SDK_INT;
    installation.app_version = "1.2.71";
    return installation;
  }

  @SuppressWarnings("unused")
  public Installation() { }

  public String getAd_id() {
    return ad_id;
  }

  public String getApp_version() {
    return app_version;
  }

  public Date getCreated_at() {
    return created_at;
  }

  public String getDevice_type() {
    return device_type;
  }

  public String getId() {
    return id;
  }

  public String getIdfa() {
    return idfa;
  }

  public Date getLast_seen() {
    return last_seen;
  }

  public String getOs_version() {
    return os_version;
  }

  public String getPlatform() {
    return platform;
  }

  public String getUser_id() {
    return user_id;
  }

  public void setAd_id(String ad_id) {
    this.ad_id = ad_id;
  }

  public void updateLastSeen() {
    // Nulling the field lets `@ServerTimestamp` replace it with the server's time when the
    // installation is next written.
    last_seen = null;
  }

  public void updateVersionProps() {
    os_version = "api " + Build.VERSION.SDK_INT;
    app_version = "1.2.71";
  }
}
