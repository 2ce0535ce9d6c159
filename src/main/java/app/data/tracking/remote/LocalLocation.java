/*
 * Room entity for one stored location block in local_locations: its time span, center coordinates,
 * rate, description, mark state and project. The AppUtils converters map the MarkType and Date
 * fields to columns. toBlock turns a row into a Block, and MarkType holds the integer codes that
 * the DAO queries compare markedAs against.
 */
package app.data.tracking.remote;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import app.account.BlockRepository;
import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.Block;

import java.util.Date;

/**
 * The centerLat and startTime indexes serve the bounding-box filters and the newest-first ordering
 * used by the queries on this table.
 */
@Entity(tableName = "local_locations",
        indices = {@Index("project"), @Index("centerLat"), @Index("startTime")})
@TypeConverters(AppUtils.class)
public class LocalLocation {

  @NonNull
  @PrimaryKey
  public String recordId;

  @NonNull
  public long startTime;

  @NonNull
  public long endTime;

  @NonNull
  public long breakLength;

  @NonNull
  public double centerLat;

  @NonNull
  public double centerLng;

  @NonNull
  public double hourlyRate;

  @NonNull
  public String description;

  // A new row stays unclassified until a mark is saved.
  public MarkType markedAs = MarkType.MARK_AS_UNKNOWN;

  public Date markedAt;

  /**
   * Defaults to ""; a NULL project read back from the table gives a block with no project.
   */
  public String project = "";

  public LocalLocation() {}

  public Block toBlock() {
    final Block block = BlockRepository.createBlock("gps");
    block.setId(this.recordId);
    block.setStart(new Date(this.startTime));
    block.setEnd(new Date(this.endTime));
    block.setLatitude(this.centerLat);
    block.setLongitude(this.centerLng);
    // Any mark other than MARK_AS_UNKNOWN counts as classified, including discard and current
    // location. Only MARK_AS_IGNORED_BY_USER sets ignored.
    block.setClassifiedTwo(this.markedAs != MarkType.MARK_AS_UNKNOWN);
    block.setIgnored(this.markedAs == MarkType.MARK_AS_IGNORED_BY_USER);
    block.setHourly_rate(this.hourlyRate);
    block.setDescription(this.description);
    block.setBreakLength(this.breakLength);
    block.setTrackType("gps");

    // A leading '~~' is stripped from the project name.
    if (this.project == null) {
      block.setProject("");
    } else if (this.project.startsWith("~~")) {
      block.setProject(this.project.substring(2));
    } else {
      block.setProject(this.project);
    }

    return block;
  }

  // recordId is not copied and stays null in the copy.
  public LocalLocation(LocalLocation other) {
    this.startTime = other.startTime;
    this.endTime = other.endTime;
    this.centerLat = other.centerLat;
    this.centerLng = other.centerLng;
    this.markedAs = other.markedAs;
    this.markedAt = other.markedAt;
    this.project = other.project;
    this.hourlyRate = other.hourlyRate;
    this.description = other.description;
    this.breakLength = other.breakLength;
  }

  // The queries match the literals 1, 3 and 4 for discard, current location and ignored. saveMark
  // writes code directly into markedAs.
  public enum MarkType {
    MARK_AS_UNKNOWN(0),
    MARK_AS_DISCARD(1),
    MARK_AS_WORK(2),
    MARK_AS_CURRENT_LOCATION(3),
    MARK_AS_IGNORED_BY_USER(4);

    public int code;

    MarkType(int code) {
      this.code = code;
    }
  }
}
