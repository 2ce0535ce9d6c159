/*
 * Shows the subscription paywall and runs checkout for two subscription products through the
 * shared BillingManager. onCreate picks one of two layouts from the remote config value
 * paywall_type and labels the buttons with prices from the manager's cached SKU details. For type
 * 2 it hides the buttons until purchaseExpand reveals them. Purchase clicks call
 * purchaseSubscription, whose result returns through onActivityResult, which also forwards Google
 * sign-in results to a listener. The remaining methods show non-cancellable dialogs whose buttons
 * hand control to the listener classes.
 */
package co.privelio.timetracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import co.privelio.timetracker.model.User;

import app.PaywallCancelListener;
import app.PaywallFinishDialogListener;
import app.PaywallSignInListener;
import app.PaywallSupportListener;
import app.account.BillingManager;
import app.account.GoogleSignInHelper;
import app.account.PurchaseListener;
import app.data.format.NoOpClickListener;
import app.data.format.Prefs;
import app.util.AppHelpers;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PaywallActivity extends AppCompatActivity {

  public static final int ZERO_VALUE = 0;

  public Button monthlyButton;
  public Button annualButton;

  /**
   * Uses the same product id that onCreate looks up for this button's price label, so the label
   * and the purchase refer to one product.
   */
  @OnClick
  public void purchase2(View view) {
    purchaseSubscription("privelio.android.monthly.3");
    AppHelpers.logEvent(PaywallActivity.this, "purchase_monthly_3b");
  }

  @OnClick
  public void purchase3(View view) {
    purchaseSubscription("privelio.android.annual.30");
    AppHelpers.logEvent(PaywallActivity.this, "purchase_annual_30b");
  }

  /**
   * Starts checkout for the given product id. The listener only handles failure: it logs the code,
   * shows a non-cancellable error dialog, and reports the code and any error message as a
   * paywall_error event. The listener and pending id live on the singleton manager, so each call
   * replaces the previous ones.
   */
  public final void purchaseSubscription(String skuProductId) {
    BillingManager billingManager = BillingManager.getInstance(this);
    PurchaseListener listener = new PurchaseListener() {
      @Override
      public void onPurchaseFailed(int resultCode, @Nullable Throwable error) {
        Log.e("PaywallActivity", "••• purchase failed: " + resultCode + ". " + (error != null ? error.getLocalizedMessage() : ""));
        AlertDialog dialog = new AlertDialog.Builder(PaywallActivity.this)
            .setNegativeButton(getString(R.string.dismiss), new NoOpClickListener())
            .setCancelable(false)
            .create();
        String dialogTitle = getString(R.string.purchase_failed);
        if (dialogTitle != null) {
          dialog.setTitle(dialogTitle);
        }
        String dialogMessage = getString(R.string.error_code, resultCode);
        if (dialogMessage != null) {
          dialog.setMessage(dialogMessage);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Bundle bundle = new Bundle();
        bundle.putInt("error-code", resultCode);
        if (error != null) {
          bundle.putString("error-text", error.getMessage());
        }
        AppHelpers.logFirebaseEvent(PaywallActivity.this, "paywall_error", bundle);
      }
    };
    Log.d("IABUtil", "•••• calling purchase subscription for: " + skuProductId);
    // Both are set before subscribe opens checkout, so they are already on the manager when the
    // result comes back through onActivityResult.
    billingManager.purchaseListener = listener;
    billingManager.pendingSku = skuProductId;
    BillingProcessor billingProcessor = billingManager.billingProcessor;
    billingProcessor.subscribe(this, skuProductId);
    AppHelpers.logEvent(this, "subscription_checkout");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Value 1 selects activity_paywall; any other value, including 0 when the key has no value,
    // selects activity_paywall2.
    long paywallType = FirebaseRemoteConfig.getInstance().getLong("paywall_type");
    boolean paywallControl = paywallType == 1;
    if (paywallControl) {
      setContentView(R.layout.activity_paywall);
    } else {
      setContentView(R.layout.activity_paywall2);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    ButterKnife.bind(this);

    AppHelpers.logEngagement(this, "paywall_view");

    // Each product's details are looked up by product id on the manager. A null for either one
    // makes checkNotNullWithDialog show the billing error, and onCreate returns before the buttons
    // are labelled.
    SkuDetails monthly = BillingManager.getInstance(this).skuDetails.get("privelio.android.monthly.3");
    SkuDetails annual = BillingManager.getInstance(this).skuDetails.get("privelio.android.annual.30");
    if (AppHelpers.checkNotNullWithDialog(monthly, "PaywallActivity", "failed to fetch sku details", this, R.string.billing_error_title, R.string.billing_error_body)) {
        return;
    }
    if (AppHelpers.checkNotNullWithDialog(annual, "PaywallActivity", "failed to fetch sku details", this, R.string.billing_error_title, R.string.billing_error_body)) {
        return;
    }

    Log.d("PaywallActivity", "••• sku details: " + monthly.priceText + " • " + annual.priceText);
    monthlyButton = (Button) findViewById(R.id.purchase_button_monthly);
    annualButton = (Button) findViewById(R.id.purchase_button_annual);

    monthlyButton.setText(getString(R.string.subscribe_monthly, monthly.priceText));
    annualButton.setText(getString(R.string.subscribe_annually_20off, annual.priceText));

    // Type 2 starts with both buttons hidden. purchaseExpand, bound only when the layout has
    // purchase_expand_button, makes them visible again.
    if (paywallType == 2) {
      annualButton.setVisibility(View.GONE);
      monthlyButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Google sign-in result
    if (requestCode == 3) {
      Task<User> task = GoogleSignInHelper.handleSignInResult(this, requestCode, data);
      PaywallSignInListener listener = new PaywallSignInListener(this);
      task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    BillingManager billingManager = BillingManager.getInstance(PaywallActivity.this);
    BillingProcessor billingProcessor = billingManager.billingProcessor;
    // result of the purchase flow started in purchaseSubscription
    boolean handled = billingProcessor.handleActivityResult(requestCode, resultCode, data);
    if (!handled) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation closes the paywall; super is still called for every item.
    final int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @OnClick
  @Optional
  public void purchaseExpand(View view) {
    // Hides the clicked expand control itself and shows both purchase buttons, undoing the type 2
    // hiding in onCreate.
    view.setVisibility(View.GONE);
    monthlyButton.setVisibility(View.VISIBLE);
    annualButton.setVisibility(View.VISIBLE);
  }

  @OnClick
  @Optional
  public void setCoronaUser(View view) {
    // Buys nothing: it stores a preference flag and confirms with a dialog whose OK button runs
    // PaywallCancelListener.
    AppHelpers.logEvent(PaywallActivity.this, "free_corona_user");
    Prefs prefs = Prefs.getInstance(this);
    SharedPreferences.Editor edit = prefs.prefs.edit();
    edit.putBoolean("is_CORONA_user", true);
    // apply updates the in-memory preferences at once and writes them to disk in the background.
    edit.apply();
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PaywallActivity.this);
    builder.setTitle(R.string.thank_you);
    builder.setMessage(R.string.enjoy);
    builder.setNegativeButton(R.string.ok, new PaywallCancelListener(PaywallActivity.this));
    builder.setCancelable(false);
    // Back and outside touches can't cancel it, so it closes through the OK button's listener.
    final Dialog alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.show();
  }

  /**
   * Public so other classes can show the purchase confirmation. The dialog closes only through its
   * OK button, which runs PaywallFinishDialogListener.
   */
  public final void showPurchaseCompleteDialog() {
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PaywallActivity.this);
      builder.setTitle(R.string.purchase_complete);
      builder.setMessage(R.string.thanks_for_purchasing);
      builder.setNegativeButton(R.string.ok, new PaywallFinishDialogListener(PaywallActivity.this));
      builder.setCancelable(false);
      final Dialog alertDialog = builder.create();
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.show();
  }

  /**
   * Asks the user to sign in. Its single button runs PaywallSupportListener, and back or outside
   * touches don't close it.
   */
  public final void showSignInDialog() {
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PaywallActivity.this);
      builder.setMessage(R.string.sign_in_to_complete_purchase);
      builder.setNegativeButton(R.string.sign_in, new PaywallSupportListener(PaywallActivity.this));
      builder.setCancelable(false);
      final Dialog alertDialog = builder.create();
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.show();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

}
