/*
 * Hosts the app's screens in R.id.frame under a navigation drawer: onCreate puts HomeFragment in
 * once, drawer items swap or pop fragments, and back closes an open drawer before leaving.
 * Activity results and permission answers that arrive on the activity itself are passed on to
 * every fragment currently shown, nested ones included, found by walking the fragment managers.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.HomeFragment;
import brabevik.recharge.ui.fragments.NewsFragment;
import brabevik.recharge.ui.fragments.distributor.ChangePassword;

/**
 * Holds the screens in R.id.frame, HomeFragment first. The home button opens the drawer.
 */
public class HomeRecharge extends AppCompatParent implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_recharge);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // On recreation the fragment manager restores the frame itself; adding again would stack a
        // second HomeFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new HomeFragment()).commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                // Pops every entry, leaving the HomeFragment from onCreate, which was never put on
                // the back stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.nav_news:
                setFragment(new NewsFragment(), null);
                break;
            case R.id.nav_change_password:
                setFragment(new ChangePassword(), null);
                break;
            case R.id.nav_sign_out:
                RechargePreferences.clearPreferences(this);
                Helper.showActivity(this, RechargeSettings.class);
                break;
        }
        // Returns true for every item, unknown ones included, so the tapped item is shown as
        // selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then pops fragments or leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Results of activities that a fragment started itself reach it already. Those started on this
     * activity (a fragment's PermissionsActivity) go to the fragments the user sees, nested ones
     * included. So do the answers to permissions asked on this activity (SupportFragment's).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library puts a fragment's index in the upper 16 bits of codes it starts, and
        // super has already routed those; e.g. 0x10005 >> 16 is 1 and stops here, while 5 >> 16 is
        // 0 and goes to the shown fragments.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : visibleFragments(getSupportFragmentManager())) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same split as for activity results: only codes the activity asked with itself are handed
        // on.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : visibleFragments(getSupportFragmentManager())) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Depth first: a fragment counts only if it is added and shown and its user-visible hint is
     * set, e.g. the current page of a pager; its children follow it in the list, and a hidden
     * fragment's children are skipped with it.
     */
    private List<Fragment> visibleFragments(FragmentManager fragmentManager) {
        List<Fragment> visible = new ArrayList<>();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                visible.add(fragment);
                visible.addAll(visibleFragments(fragment.getChildFragmentManager()));
            }
        }
        return visible;
    }
}
