/*
 * Records one store purchase for a user as a Firestore document, holding the product sku, the
 * order date and the purchase token. The constructor fixes the platform to "android" and the
 * processor to "google_play". It leaves `created_at` null so the server fills it on write.
 * `order_date` is the caller's time and is never server-stamped.
 */
package co.privelio.timetracker.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class Subscription {
  private String id, platform, processor, purchase_token, sku, user_id;
  private Date order_date;
  @Nullable @ServerTimestamp private Date created_at;

  public Subscription(String id, String userId, String sku, Date orderDate, String purchaseToken) {
    this.id = id;
    user_id = userId;
    this.sku = sku;

    this.order_date = orderDate;
    this.purchase_token = purchaseToken;
    platform = "android";
    processor = "google_play";
  }

  public Date getCreated_at() {
    return created_at;
  }

  public String getId() {
    return id;
  }

  public Date getOrder_date() {
    return order_date;
  }

  public String getPlatform() {
    return platform;
  }

  public String getProcessor() {
    return processor;
  }

  public String getPurchase_token() {
    return purchase_token;
  }

  public String getSku() {
    return sku;
  }

  public String getUser_id() {
    return user_id;
  }

  /**
   * A non-null date here stops the server from stamping `created_at`, and null lets it stamp
   * again.
   */
  public void setCreated_at(Date created_at) {
    this.created_at = created_at;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setOrder_date(Date order_date) {
    this.order_date = order_date;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public void setProcessor(String processor) {
    this.processor = processor;
  }

  public void setPurchase_token(String purchase_token) {
    this.purchase_token = purchase_token;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id;
  }

}
