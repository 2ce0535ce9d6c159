/*
 * Holds one tracked time block (rate, location, extra income, tax, break and timestamps) that maps
 * to a Firestore document and can be copied to and from an Android Bundle. Most setters mark the
 * block dirty and clear `updated_at`, so the server stamps a fresh time on the next write;
 * `resetAfterLoad` and `saved` clear the dirty flag again. `decimalLength` turns start and end
 * into whole-minute hours, and `earnings` builds on it. `blockFromBundle` and `bundleFromBlock`
 * share the same string keys and must change together.
 */
package co.privelio.timetracker.model;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.Locale;

@Keep
public class Block {
  public static final String TRACK_TYPE_GPS = "gps";
  public static final String TRACK_TYPE_MANUAL = "manual";
  public static final String TRACK_TYPE_TIMER = "timer";

  private Double hourly_rate, latitude, longitude, otherIncome, reimbursement, tax;
  private String description, id, project, otherIncomeName, reimbursementName, trackType, user_id;
  private Boolean classifiedTwo, taxable;
  private Date start, end;
  private Long breakLength = 0L;
  private Boolean deleted = false, dirty = false;
  /**
   * When these are null at write time, Firestore fills them with the server's time.
   */
  @Nullable @ServerTimestamp private Date created_at, updated_at;
  @Nullable @Exclude private Boolean ignored;

  @SuppressWarnings("WeakerAccess")
  public Block(){
    latitude = 0.0;
    longitude = 0.0;
    classifiedTwo = true;
    reimbursement = 0.0;
    reimbursementName = "";
    otherIncome = 0.0;
    otherIncomeName = "";
    taxable = false;
    tax = 0.0;
    ignored = false;
  }

  public static Block blockFromBundle(Bundle aBundle) {
    Block block = new Block();
    // Keys missing from the bundle fall back to the defaults given here. `dirty` defaults to true,
    // so a bundle without `dirty-key` yields a block marked dirty.
    block.id = aBundle.getString("id-key", null);
    block.description = aBundle.getString("description-key", "");
    block.hourly_rate = aBundle.getDouble("rate-key", 0.0);
    // A missing start or end becomes the epoch (0 ms), not null.
    block.start = new Date(aBundle.getLong("start-key", 0));
    block.end = new Date(aBundle.getLong("end-key", 0));
    block.user_id = aBundle.getString("user-key", null);
    block.deleted = aBundle.getBoolean("deleted-key", false);
    block.dirty = aBundle.getBoolean("dirty-key", true);
    block.project = aBundle.getString("project-key", "");
    block.classifiedTwo = aBundle.getBoolean("classified-2-key", true);
    block.latitude = aBundle.getDouble("latitude-key", 0);
    block.longitude = aBundle.getDouble("longitude-key", 0);
    block.breakLength = aBundle.getLong("break_length_key", 0L);

    block.reimbursement = aBundle.getDouble("reimbursement-key", 0);
    block.reimbursementName = aBundle.getString("reimbursement-name-key", "");

    block.otherIncome = aBundle.getDouble("other-income-key", 0);
    block.otherIncomeName = aBundle.getString("other-income-name-key", "");
    block.trackType = aBundle.getString("track-type-key", "");
    block.tax = aBundle.getDouble("tax-key", 0);
    block.taxable = aBundle.getBoolean("taxable-key", false);

    // `-1` marks an absent key; any value not above zero, the epoch included, restores null so the
    // server can stamp it later.
    long creationTimestamp = aBundle.getLong("created-at-key", -1);
    block.created_at = creationTimestamp > 0 ? new Date(creationTimestamp) : null;

    long updateTimestamp = aBundle.getLong("updated-at-key", -1);
    block.updated_at = updateTimestamp > 0 ? new Date(updateTimestamp) : null;

    return block;
  }

  public Bundle bundleFromBlock(){
    Bundle aBundle = new Bundle();
    // A null start or end is recorded to Crashlytics with the block id before the times are read
    // below.
    if (start == null || end == null) {
      FirebaseCrashlytics.getInstance().recordException(new Exception("encountered block with a null start/ stop. id:" + id));
    }
    aBundle.putString("id-key", id);
    aBundle.putString("description-key", description);
    aBundle.putDouble("rate-key", hourly_rate);
    aBundle.putLong("start-key", start.getTime());
    aBundle.putLong("end-key", end.getTime());
    aBundle.putString("user-key", user_id);
    aBundle.putBoolean("deleted-key", deleted);
    aBundle.putBoolean("dirty-key", dirty);
    aBundle.putString("project-key", project);
    aBundle.putDouble("longitude-key", longitude);
    aBundle.putDouble("latitude-key", latitude);
    aBundle.putBoolean("classified-2-key", classifiedTwo);
    aBundle.putLong("break_length_key", breakLength);
    aBundle.putDouble("reimbursement-key", reimbursement);
    aBundle.putString("reimbursement-name-key", reimbursementName);

    aBundle.putDouble("other-income-key", otherIncome);
    aBundle.putString("other-income-name-key", otherIncomeName);
    // `getTrackType` is used so that a null track type is stored as an empty string.
    aBundle.putString("track-type-key", getTrackType());

    aBundle.putDouble("tax-key", tax);
    aBundle.putBoolean("taxable-key", taxable);

    // Timestamps are written only when set; `blockFromBundle` turns their absence back into null.
    if (created_at != null) aBundle.putLong("created-at-key", created_at.getTime());
    if (updated_at != null) aBundle.putLong("updated-at-key", updated_at.getTime());

    return aBundle;
  }

  public double decimalLength() {
    // This overload subtracts the break.
    return decimalLength(true);
  }

  /**
   * A null rate is replaced in the field by 0.01 before use. Base pay is hours times rate rounded
   * to four decimals. Other income is added, the sum is cut by the tax percentage when taxable,
   * and reimbursement is added untaxed. Example: 1.25 h at 20 gives 25, plus 5 other income gives
   * 30, taxable at 10 gives 27, plus reimbursement 3 gives 30.
   */
  public double earnings() {
    if (hourly_rate == null) hourly_rate = 0.01;
    double hours = decimalLength();
    double basePay = Math.round(hours * hourly_rate * 10000);
    basePay /= 10000;

    double earnings = basePay + (otherIncome == null ? 0 : otherIncome);
    if (taxable && tax != null) {
      double taxPercentage = tax / 100;
      earnings *= (1 - taxPercentage);
    }
    earnings += (reimbursement == null ? 0 : reimbursement);

    return earnings;
  }

  /**
   * Compares id and project ignoring case, and start and end to the millisecond. Both blocks need
   * a non-null id, start and end.
   */
  public boolean equalContent(Object obj) {
    if (obj.getClass() == this.getClass()) {
      Block other = (Block) obj;
      if (!other.getId().equalsIgnoreCase(getId())) return false;
      if (!other.getProject().equalsIgnoreCase(getProject())) return false;
      if (other.getStart().getTime() != getStart().getTime()) return false;
      if (other.getEnd().getTime() != getEnd().getTime()) return false;
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) return false;
    if (obj.getClass() == this.getClass()) {
      return ((Block) obj).getId().equalsIgnoreCase(getId());
    }
    return super.equals(obj);
  }

  /**
   * Follows equals: ids that differ only in case hash alike. The id must be non-null.
   */
  @Override
  public int hashCode() {
    return getId().toLowerCase(Locale.ROOT).hashCode();
  }

  public Long getBreakLength() {
    return breakLength;
  }

  public Boolean getClassifiedTwo() {
    return classifiedTwo;
  }

  public Date getCreated_at() {
    return created_at;
  }

  public Boolean getDeleted() {
    return deleted;
  }

  public String getDescription() {
    return description;
  }

  public Boolean getDirty() {
    return dirty;
  }

  public Date getEnd() {
    return end;
  }

  public Double getHourly_rate() {
    return hourly_rate;
  }

  public String getId() {
    return id;
  }

  @Nullable public Boolean isIgnored() {
    return ignored;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public Double getOtherIncome() {
    return otherIncome;
  }

  public String getOtherIncomeName() {
    return otherIncomeName;
  }

  public String getProject() {
    // Null reads as an empty string, so `equalContent` can compare projects without a null check.
    return project == null ? "" : project;
  }

  public Double getReimbursement() {
    return reimbursement;
  }

  public String getReimbursementName() {
    return reimbursementName;
  }

  public Date getStart() {
    return start;
  }

  public double getTax() {
    // Unboxes `tax`; a constructed block starts at 0.0.
    return tax;
  }

  public Boolean getTaxable() {
    return taxable;
  }

  public String getTrackType() {
    return trackType == null ? "" : trackType;
  }

  public String getUser_id() {
    return user_id;
  }

  /**
   * (0,0) counts as no location, and that is also the constructor default.
   */
  public boolean isLocationValid() {
    return longitude.doubleValue() != 0.0 || latitude.doubleValue() != 0.0;
  }

  /**
   * Clears `dirty` and keeps `updatedAt` as the block's update time, without the clearing of
   * `updated_at` that the private `setDirty` does.
   */
  public void resetAfterLoad(Date updatedAt) {
    dirty = false;
    updated_at = updatedAt;
  }

  /**
   * Clears both `dirty` and `deleted`; `updated_at` is left as is.
   */
  public void saved() {
    dirty = false;
    deleted = false;
  }

  public void setBreakLength(Long breakLength) {
    // An equal value returns early, so setting the same break leaves the block clean and
    // `updated_at` intact.
    if (breakLength.longValue() == this.breakLength.longValue()) return;
    this.breakLength = breakLength;
    setDirty();
  }

  /**
   * This setter marks the block dirty; the ignored, latitude and longitude setters do not.
   */
  public void setClassifiedTwo(Boolean classifiedTwo) {
    this.classifiedTwo = classifiedTwo;
    setDirty();
  }

  public void setDescription(String description) {
    this.description = description;
    setDirty();
  }

  /**
   * Only sets the flag; unlike the private `setDirty()`, it does not clear `updated_at`.
   */
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public void setEnd(Date end) {
    this.end = end;
    setDirty();
  }

  public void setHourly_rate(Double hourly_rate) {
    this.hourly_rate = hourly_rate;
    setDirty();
  }

  public void setId(String id) {
    this.id = id;
    setDirty();
  }

  public void setIgnored(Boolean ignored) {
    this.ignored = ignored;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public void setOtherIncome(Double otherIncome) {
    this.otherIncome = otherIncome;
    setDirty();
  }

  public void setOtherIncomeName(String otherIncomeName) {
    this.otherIncomeName = otherIncomeName;
    setDirty();
  }

  public void setProject(String project) {
    this.project = project;
    setDirty();
  }

  public void setReimbursement(Double reimbursement) {
    this.reimbursement = reimbursement;
    setDirty();
  }

  public void setReimbursementName(String reimbursementName) {
    this.reimbursementName = reimbursementName;
    setDirty();
  }

  public void setStart(Date start) {
    // A null start is recorded to Crashlytics but still stored.
    if (start == null) FirebaseCrashlytics.getInstance().recordException(new Exception("attempted to set block start to null"));
    this.start = start;
    setDirty();
  }

  public void setTax(Double tax) {
    this.tax = tax;
    setDirty();
  }

  public void setTaxable(Boolean taxable) {
    this.taxable = taxable;
    setDirty();
  }

  public void setTrackType(String trackType) {
    this.trackType = trackType;
    setDirty();
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id;
    setDirty();
  }

  private void setDirty() {
    dirty = true;
    updated_at = null;
  }

  /**
   * Each time is floored to whole minutes before subtracting, so seconds are dropped. The minutes
   * are divided by 60 and rounded to six decimals. Example: start at minute 540 plus 40 s, end at
   * minute 630 plus 10 s, and a break of 15 min 30 s give 630 - 540 - 15 = 75 minutes; 75 *
   * 1000000 / 60 = 1250000, which is 1.25 hours.
   */
  public double decimalLength(boolean removeBreak) {
    double startMinutes = Math.floor(start.getTime() / 60000.0);
    double endMinutes = Math.floor(end.getTime() / 60000.0);
    double breakMinutes = Math.floor(breakLength / 60000.0);
    double hours = removeBreak
        ? Math.round(((endMinutes - startMinutes) - breakMinutes) * 1000000 / 60)
        : Math.round((endMinutes - startMinutes) * 1000000 / 60);

    hours /= 1000000;

    // An end before the start, or a break longer than the span, yields 0 rather than a negative
    // length.
    return hours >= 0 ? hours : 0;
  }
}
