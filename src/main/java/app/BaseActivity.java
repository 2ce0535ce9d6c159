/*
 * Base class for the app's screens. A subclass calls createActivity instead of super.onCreate,
 * sets its content view, then calls setupNavigation, because setupNavigation looks up the toolbar,
 * drawer and navigation views. setupNavigation either wires the drawer to the toolbar or falls
 * back to an Up arrow. Drawer picks start the other top-level screens unless the pick is the
 * screen's own navMenuItemId. Option taps go first to the drawer toggle, then to Up.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.InfoActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.SessionActivity;
import co.privelio.timetracker.TimesheetActivity;
import co.privelio.timetracker.TimesheetListActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * A screen with the navigation drawer, or, when created without navigation, with the Up arrow.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The drawer item of this screen.
     */
    public int navMenuItemId;
    /**
     * Set through createActivity; false, or a layout without drawer_layout, gives the Up arrow
     * instead of the drawer.
     */
    public boolean showNavigation = true;
    public DrawerLayout drawerLayout;
    /**
     * Null unless setupNavigation built the drawer, which onOptionsItemSelected checks before
     * passing it the tap.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Calls AppCompatActivity.onCreate itself, so a subclass calls this from its own onCreate
     * instead of super.onCreate, and before setupNavigation reads showNavigation.
     */
    public void createActivity(Bundle savedInstanceState, boolean showNavigation) {
        super.onCreate(savedInstanceState);
        this.showNavigation = showNavigation;
    }

    /**
     * The toolbar is optional, but once a drawer is found the layout must also hold nav_view.
     */
    public void setupNavigation() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        if (!showNavigation || drawerLayout == null) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return;
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Marks this screen's own entry as checked, so navMenuItemId must be set before this call.
        navigationView.setCheckedItem(navMenuItemId);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Shows the screen's data again; screens override it.
     */
    public void updateDisplay() {
    }

    public void startSignIn() {
        startActivity(new Intent(this, SessionActivity.class));
    }

    public void showEarnings() {
        startActivity(new Intent(this, TimesheetListActivity.class));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // This listener is only registered once the drawer exists, so drawerLayout is not null
        // here.
        drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == navMenuItemId) {
            return true;
        }
        if (id == R.id.nav_home) {
            // CLEAR_TOP goes back to a Home already in the task instead of stacking a new one.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.nav_entries) {
            Intent intent = new Intent(this, TimesheetActivity.class);
            intent.putExtra("project-key", "*-all-records");
            intent.putExtra("request-code", 4);
            startActivity(intent);
        } else if (id == R.id.nav_timesheets) {
            showEarnings();
        } else if (id == R.id.nav_info) {
            startActivity(new Intent(this, InfoActivity.class));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // With a drawer, the toggle consumes the home tap to open or close it; without one, the
        // home tap finishes the screen as Up.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
