/*
 * Covers sign-in through the launcher, both PIN screens, the home menus for a retailer and a
 * distributor, and the drawer actions for news, sign-out and password change. Each test begins
 * from a fresh backend and usually reaches home through signIn, which always chooses the PIN 1234.
 * Later steps reuse state kept by the app within the test, such as the saved PIN and credentials,
 * which a second launch or a return to home then exercises.
 */
package brabevik.recharge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import brabevik.recharge.AppTestCase;
import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

/**
 * Each test starts from a new backend, so balances and accounts begin at the backend's initial
 * values.
 */
public class SignInTest extends AppTestCase {

    @Test
    public void retailerSignsInChoosesPinAndSeesHomeWithBalancesAndNews() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        GridView grid = home.findViewById(R.id.gridview);
        // The retailer home shows 14 tiles, and position 3 is Money Transfer.
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("Money Transfer", ((HomeMenuItem) grid.getAdapter().getItem(3)).title);
        // Both balances come from the backend's answer for this account after sign-in.
        assertEquals("Rs. 1000.00", text(home.findViewById(R.id.frame), R.id.lblNormalBalanceAmount));
        assertEquals("Rs. 2000.00", text(home.findViewById(R.id.frame), R.id.lblDMTBalanceAmount));
        assertTrue(text(home.findViewById(R.id.frame), R.id.mywidget).length() > 0);
        // The news strip's background must resolve to the news1 colour.
        assertEquals(ContextCompat.getColor(home, R.color.news1),
                ((ColorDrawable) home.findViewById(R.id.lytNews).getBackground()).getColor());
    }

    @Test
    public void distributorGetsItsMenu() throws Exception {
        HomeRecharge home = signIn("dist1", "dist123");
        GridView grid = home.findViewById(R.id.gridview);
        // A distributor sees 10 tiles instead of 14, starting with Create User.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("Create User", ((HomeMenuItem) grid.getAdapter().getItem(0)).title);
    }

    @Test
    public void splashRecreatedDuringItsDelayOpensSignInOnce() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Recreating the splash screen before its delay ends must not make it open the next screen
        // twice.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(RechargeSettings.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // The first intent was consumed above, so any second start would show here.
        assertNull("opened once", shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity signIn = launch();
        type(signIn, R.id.txtUserName, "ret1");
        type(signIn, R.id.txtPassword, "wrong");
        click(signIn, R.id.btnSignIn);
        // The backend's refusal text is shown as it stands, and the app stays on the sign-in
        // screen.
        assertEquals("Invalid username or password", snackbar(signIn));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void pinsThatDoNotMatchAreRefused() throws Exception {
        Activity signIn = launch();
        type(signIn, R.id.txtUserName, "ret1");
        type(signIn, R.id.txtPassword, "ret123");
        click(signIn, R.id.btnSignIn);
        Activity pin = follow(signIn);
        // A first sign-in asks the user to choose a PIN.
        assertEquals(pin.getString(R.string.choose_pin), ((TextInputLayout) pin.findViewById(R.id.inLayPin)).getHint());
        type(pin, R.id.txtPin, "1234");
        type(pin, R.id.txtConfirmPin, "4321");
        click(pin, R.id.btnSubmit);
        // A mismatch is caught before anything is saved, so no activity starts.
        assertEquals("The PINs do not match", snackbar(pin));
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void laterLaunchAsksForThePinAndRefusesAWrongOne() throws Exception {
        signIn("ret1", "ret123");
        // A second launch in the same test finds the saved sign-in and goes straight to the PIN
        // screen.
        Activity pin = launch();
        assertTrue(pin instanceof MPin);
        // Entering an existing PIN needs no confirmation field.
        assertEquals(View.GONE, pin.findViewById(R.id.inLayConfirmPin).getVisibility());
        type(pin, R.id.txtPin, "9999");
        click(pin, R.id.btnSubmit);
        // A wrong PIN keeps the screen open, so the right one can still be entered afterwards.
        assertEquals("Wrong PIN", snackbar(pin));
        type(pin, R.id.txtPin, "1234");
        click(pin, R.id.btnSubmit);
        assertTrue(follow(pin) instanceof HomeRecharge);
    }

    @Test
    public void newsAndSignOutFromTheDrawer() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        String news = text(home.findViewById(R.id.frame), R.id.mywidget);
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_news, 0);
        settle();
        // The news screen shows the same text as the marquee on home.
        assertEquals(news, text(home.findViewById(R.id.frame), R.id.txtNews));

        nav.getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        // Sign-out returns to RechargeSettings, and a new launch also lands there, so the saved
        // sign-in was cleared.
        assertEquals(RechargeSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch() instanceof RechargeSettings);
    }

    @Test
    public void changePasswordChecksTheConfirmationThenChangesIt() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        settle();
        View screen = home.findViewById(R.id.frame);
        type(screen, R.id.txtCurrentPassword, "ret123");
        type(screen, R.id.txtNewPassword, "new456");
        type(screen, R.id.txtConfirmPassword, "new457");
        click(screen, R.id.btnChangePassword);
        // The mismatch is refused before any request is sent.
        assertEquals("New Password and Confirm Password should be same", snackbar(home));

        type(screen, R.id.txtConfirmPassword, "new456");
        click(screen, R.id.btnChangePassword);
        assertEquals("Password changed successfully", snackbar(home));

        home.onBackPressed(); // home asks for its balances again, with the new password
        settle();
        // The balance still loads, which needs the new password to be both saved by the app and
        // accepted by the backend.
        assertEquals("Rs. 1000.00", text(home.findViewById(R.id.frame), R.id.lblNormalBalanceAmount));
    }

    @Test
    public void supportCallsOnceTheCallPermissionIsAllowed() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        // A ready SIM is set so the call path is not blocked on telephony state.
        shadowOf(home.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Tile 13 opens the support screen.
        View support = openTile(home, 13);
        String[] callPhone = {android.Manifest.permission.CALL_PHONE};
        click(support, R.id.btnDmtTransfer);
        // Clicking btnDmtTransfer on this screen asks for CALL_PHONE with request code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(home).clearNextStartedActivities(); // the permission dialog
        // A denial shows a toast and places no call.
        home.onRequestPermissionsResult(1, callPhone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The second button repeats the request; this time the permission is granted, so the
        // pending call goes through.
        click(support, R.id.btnDmtStatement);
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home.getApplication()).grantPermissions(callPhone);
        home.onRequestPermissionsResult(1, callPhone, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        // The call is placed directly with ACTION_CALL, not through the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000010", call.getDataString()); // ret1's distributor, dist1
    }
}
