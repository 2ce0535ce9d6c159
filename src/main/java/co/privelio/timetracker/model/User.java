/*
 * Holds a user's profile as a Firestore document: name, email, hourly rates per project, tax
 * percentages and a free-form settings map. The maps are created lazily by `addProject`, `addTax`
 * and `setSetting`. Their getters return a fresh empty map while the field is null, so entries put
 * into that returned map are not kept. The typed setting getters all read through `getSettings`.
 */
package co.privelio.timetracker.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Keep
public class User{
  private String email, id, name;
  private Map<String, Double> projects, taxes;
  private Map<String, Object> settings;
  @Nullable @ServerTimestamp private Date created_at;

  /**
   * Only `projects` is created here; `taxes` and `settings` stay null until their first entry is
   * added.
   */
  public static User makeUser(String id){
    User user = new User();
    user.id = id;
    user.projects = new HashMap<>();
    user.name = "";
    user.email = "";

    return user;
  }

  /**
   * A project already present has its rate replaced.
   */
  public void addProject(String project, Double hrRate) {
    if (projects == null) projects = new HashMap<>();

    projects.put(project, hrRate);
  }

  public void addTax(String tax, Double taxPercent) {
    if (taxes == null) taxes = new HashMap<>();

    taxes.put(tax, taxPercent);
  }

  public Date getCreated_at() {
    return created_at;
  }

  public String getEmail() {
    return email;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Map<String, Double> getProjects() {
    // A new map is returned on every call while `projects` is null, and writing to it does not
    // change the user.
    return projects == null ? new HashMap<>() : projects;
  }

  /**
   * A key present with a null value returns null, not `defval`; a value of another type throws
   * `ClassCastException` at the cast.
   */
  public Boolean getSettingBoolean(String key, Boolean defval) {
    Map<String, Object> settings = getSettings();
    if (!settings.containsKey(key)) return defval;
    return (Boolean) settings.get(key);
  }

  public Double getSettingDouble(String key, Double defval) {
    Map<String, Object> settings = getSettings();
    if (!settings.containsKey(key)) return defval;
    // Numbers must be stored as `Double`; a `Long` or `Integer` under the key fails the cast.
    return (Double) settings.get(key);
  }

  public String getSettingString(String key, String defval) {
    Map<String, Object> settings = getSettings();
    if (!settings.containsKey(key)) return defval;
    return (String) settings.get(key);
  }

  public Map<String, Object> getSettings() {
    return settings == null ? new HashMap<>() : settings;
  }

  public Map<String, Double> getTaxes() {
    return taxes == null ? new HashMap<>() : taxes;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Creates the settings map on first use, so the typed getters see the value afterwards; an
   * existing key is overwritten.
   */
  public void setSetting(String key, Object value) {
    if (settings == null) settings = new HashMap<>();

    settings.put(key, value);
  }
}
