package co.privelio.timetracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import c.b.c.i_2;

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

import f.b.a.a.a.c_2;
import f.b.a.a.a.e_2;
import f.b.a.a.a.h_2;
import f.c.a.d.p.g_2;
import f.c.c.c0.f_2;

import org.json.JSONObject;

public class PaywallActivity extends i_2 {

  public static final int ZERO_VALUE = 0;

  public Button monthlyButton;
  public Button annualButton;

  @OnClick
  public void purchase2(View view) {
    purchaseSubscription("privelio.android.monthly.3");
    AppHelpers.logAction(PaywallActivity.this, "purchase_monthly_3b");
  }

  @OnClick
  public void purchase3(View view) {
    purchaseSubscription("privelio.android.annual.30");
    AppHelpers.logAction(PaywallActivity.this, "purchase_annual_30b");
  }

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
    billingManager.purchaseListener = listener;
    billingManager.pendingSku = skuProductId;
    c_2 billingProcessor = billingManager.billingProcessor;
    if (billingProcessor.i() && !TextUtils.isEmpty(skuProductId) && !TextUtils.isEmpty("subs")) {
      try {
        String payload = "subs:" + skuProductId;
        billingProcessor.o(payload);
        Bundle bundle = billingProcessor.b.X(3, billingProcessor.c, skuProductId, "subs", payload);
        if (bundle != null) {
          int responseCode = bundle.getInt("RESPONSE_CODE");
          if (responseCode == 0) {
            PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
              startIntentSenderForResult(pendingIntent.getIntentSender(), 32459, new Intent(), 0, 0, 0);
            } else {
              billingProcessor.n(103, null);
            }
          } else if (responseCode == 7) {
            // already owned: make sure the cached purchases know about it
            f.b.a.a.a.b_2 products = billingProcessor.e_4;
            products.j();
            if (!products.b.containsKey(skuProductId)) {
              f.b.a.a.a.b_2 subscriptions = billingProcessor.f_4;
              subscriptions.j();
              if (!subscriptions.b.containsKey(skuProductId)) {
                billingProcessor.l();
              }
            }
            h_2 details = billingProcessor.g(skuProductId, billingProcessor.e_4);
            if (!billingProcessor.f(details)) {
              Log.i("iabv3", "Invalid or tampered merchant id!");
              billingProcessor.n(104, null);
            } else if (billingProcessor.g != null) {
              h_2 purchasedDetails = details == null ? billingProcessor.g(skuProductId, billingProcessor.f_4) : details;
              ((BillingManager) billingProcessor.g).c(skuProductId, purchasedDetails);
            }
          } else {
            billingProcessor.n(101, null);
          }
        }
      } catch (Exception e) {
        Log.e("iabv3", "Error in purchase", e);
        billingProcessor.n(110, e);
      }
    }
    AppHelpers.logAction(this, "subscription_checkout");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    long paywallType = f_2.a().b("paywall_type");
    boolean paywallControl = paywallType == 1;
    if (paywallControl) {
      setContentView(R.layout.activity_paywall);
    } else {
      setContentView(R.layout.activity_paywall2);
    }
    ActionBar actionBar = A();
    if (actionBar != null) {
      actionBar.m(true);
    }
    ButterKnife.a(this);

    AppHelpers.logEngagement(this, "paywall_view");

    f.b.a.a.a.g_2 monthly = BillingManager.getInstance(this).skuDetails.get("privelio.android.monthly.3");
    f.b.a.a.a.g_2 annual = BillingManager.getInstance(this).skuDetails.get("privelio.android.annual.30");
    if (AppHelpers.checkNotNullWithDialog(monthly, "PaywallActivity", "failed to fetch sku details", this, R.string.billing_error_title, R.string.billing_error_body)) {
        return;
    }
    if (AppHelpers.checkNotNullWithDialog(annual, "PaywallActivity", "failed to fetch sku details", this, R.string.billing_error_title, R.string.billing_error_body)) {
        return;
    }

    Log.d("PaywallActivity", "••• sku details: " + monthly.r + " • " + annual.r);
    monthlyButton = (Button) findViewById(R.id.purchase_button_monthly);
    annualButton = (Button) findViewById(R.id.purchase_button_annual);

    monthlyButton.setText(getString(R.string.subscribe_monthly, monthly.r));
    annualButton.setText(getString(R.string.subscribe_annually_20off, annual.r));

    if (paywallType == 2) {
      annualButton.setVisibility(View.GONE);
      monthlyButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Google sign-in result
    if (requestCode == 3) {
      g_2<User> task = GoogleSignInHelper.handleSignInResult(this, requestCode, data);
      PaywallSignInListener listener = new PaywallSignInListener(this);
      ((f.c.a.d.p.d0) task).c(f.c.a.d.p.i_2.a, listener);
    }

    BillingManager billingManager = BillingManager.getInstance(PaywallActivity.this);
    c_2 billingProcessor = billingManager.billingProcessor;
    boolean handled = false;
    // result of the purchase flow started in purchaseSubscription
    if (requestCode == 32459) {
      if (data == null) {
        Log.e("iabv3", "handleActivityResult: data is null!");
      } else {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        Log.d("iabv3", String.format("resultCode = %d, responseCode = %d", resultCode, responseCode));
        if (resultCode == -1 && responseCode == 0) {
          String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
          String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
          try {
            JSONObject purchase = new JSONObject(purchaseData);
            String productId = purchase.getString("productId");
            if (billingProcessor.p(productId, purchaseData, dataSignature)) {
              String lastPayload = billingProcessor.c(billingProcessor.b() + ".purchase.last.v2_6", null);
              ((!TextUtils.isEmpty(lastPayload) && lastPayload.startsWith("subs") || purchase.has("autoRenewing") ? "subs"
                  : "inapp").equals("subs") ? billingProcessor.f_4 : billingProcessor.e_4).i(productId, purchaseData, dataSignature);
              c_2.c_3 handler = billingProcessor.g;
              if (handler != null) {
                h_2 details = new h_2(new e_2(purchaseData, dataSignature));
                ((BillingManager) handler).c(productId, details);
              }
            } else {
              Log.e("iabv3", "Public key signature doesn't match!");
              billingProcessor.n(102, null);
            }
          } catch (Exception e) {
            Log.e("iabv3", "Error in handleActivityResult", e);
            billingProcessor.n(110, e);
          }
          billingProcessor.o(null);
        } else {
          billingProcessor.n(responseCode, null);
        }
        handled = true;
      }
    }
    if (!handled) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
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
    view.setVisibility(View.GONE);
    monthlyButton.setVisibility(View.VISIBLE);
    annualButton.setVisibility(View.VISIBLE);
  }

  @OnClick
  @Optional
  public void setCoronaUser(View view) {
    AppHelpers.logAction(PaywallActivity.this, "free_corona_user");
    Prefs prefs = Prefs.getInstance(this);
    SharedPreferences.Editor edit = prefs.prefs.edit();
    edit.putBoolean("is_CORONA_user", true);
    edit.apply();
    c.b.c.h_2.a_2 builder = new c.b.c.h_2.a_2(PaywallActivity.this);
    builder.e(R.string.thank_you);
    builder.b(R.string.enjoy);
    builder.c(R.string.ok, new PaywallCancelListener(PaywallActivity.this));
    builder.a.k = false;
    final Dialog alertDialog = builder.a();
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.show();
  }

  public final void showPurchaseCompleteDialog() {
      c.b.c.h_2.a_2 builder = new c.b.c.h_2.a_2(PaywallActivity.this);
      builder.e(R.string.purchase_complete);
      builder.b(R.string.thanks_for_purchasing);
      builder.c(R.string.ok, new PaywallFinishDialogListener(PaywallActivity.this));
      builder.a.k = false;
      final Dialog alertDialog = builder.a();
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.show();
  }

  public final void showSignInDialog() {
      c.b.c.h_2.a_2 builder = new c.b.c.h_2.a_2(PaywallActivity.this);
      builder.b(R.string.sign_in_to_complete_purchase);
      builder.c(R.string.sign_in, new PaywallSupportListener(PaywallActivity.this));
      builder.a.k = false;
      final Dialog alertDialog = builder.a();
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.show();
  }

  @Override
  public void onBackPressed() {
    h.a();
  }

}
