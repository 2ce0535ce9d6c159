/*
 * Shows the app's version and build labels and offers buttons that leave the app: web pages opened
 * with ACTION_VIEW, the store listing for this package, and a prefilled support email. Views and
 * click handlers are bound in onCreate, after setContentView and before the labels are filled in.
 */
package co.privelio.timetracker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AuthManager;

public class InfoActivity extends AppCompatActivity {

  @BindView(R.id.versionText)
  public TextView versionText;

  @BindView(R.id.buildText)
  public TextView buildText;

  /**
   * Parses the string into a URI and hands it to whichever app handles ACTION_VIEW for it.
   */
  public final void openUrl(String url) {
    Intent myIntent = new Intent(Intent.ACTION_VIEW);
    myIntent.setData(Uri.parse(url));
    startActivity(myIntent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info);
    if (getSupportActionBar() != null) {
      // Support Up Navigation
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    // Binding must happen after setContentView and before the setText calls, or the label fields
    // would still be null.
    ButterKnife.bind(this);
    versionText.setText(getString(R.string.version_label, "1.2.71"));
    buildText.setText(getString(R.string.build_label, "release"));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up arrow finishes the activity, and the item is still passed on to super afterwards.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @OnClick
  public void onTapFAQ() {
    openUrl("https://hours-app.example/faq");
  }

  @OnClick
  public void onTapPrivacyPolicy() {
    openUrl("https://hours-app.example/privacy-policy");
  }

  @OnClick
  public void onTapRate() {
    final String appPackageName = getPackageName();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
    // NO_HISTORY keeps the store screen out of the back stack. On Lollipop and later, NEW_DOCUMENT
    // with MULTIPLE_TASK opens it as a separate entry in recents.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
          | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
          | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
          Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }
    // The market scheme only resolves when a store app is installed. Otherwise the same listing is
    // opened as a web page.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  @OnClick
  public void onTapSendEmail() {
    // Get message ID for user
    String messageId = AuthManager.instance.getUserId();

    // Create message
    String message = messageId != null ? getString(R.string.support_email_with_id, messageId) : getString(R.string.support_email);

    // SENDTO with a mailto URI limits the candidates to email apps, and the chooser lets the user
    // pick one each time.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "hello@hours-app.example", null));
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@hours-app.example"});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
  }

  @OnClick
  public void onTapTerms() {
    openUrl("https://hours-app.example/terms-of-use");
  }

  @OnClick
  public void onTapWebsite() {
    openUrl("https://hours-app.example");
  }
}
