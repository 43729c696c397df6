/*
 * Tests, run through a distributor's home tiles, user creation confirmed by PIN, the user list,
 * normal and DMT fund transfers, and payment requests with their reports. Each test signs in,
 * opens a tile by position and reads the screen back through the base class helpers. Balances are
 * checked after each transfer, and the reports are checked for the rows that action produced.
 * Returning to home uses back, which also waits for the requests home sends on return.
 */
package brabevik.recharge.ui.fragments.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import brabevik.recharge.AppTestCase;
import brabevik.recharge.R;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.ui.MPin;

/** A distributor's users, fund and DMT transfers, and payment requests (also a retailer's). */
public class DistributorTest extends AppTestCase {

    private View screen(HomeRecharge home) {
        // The view of whichever fragment currently fills the frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    private void back(HomeRecharge home) {
        // Home sends requests again on return, so settle waits for them before the next step.
        home.onBackPressed();
        settle();
    }

    private void fillUser(View form, String... values) {
        // Values map to these fields in order; fewer than six values throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.txtUserName, R.id.txtPassword, R.id.txtMobileNo, R.id.txtShopName, R.id.txtEmailID, R.id.txtCommision};
        for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
    }

    @Test
    public void userCreatedAfterThePinCanSignIn() throws Exception {
        HomeRecharge home = signIn("dist1", "dist123");
        View form = openTile(home, 0);
        fillUser(form, "ret2", "pw2", "9000000030", "Mani & Sons", "ret2@example.com", "2");
        // Creating a user first asks for the PIN through MPin, started for a result.
        click(form, R.id.btnCreateUser);
        ShadowActivity.IntentForResult pinRequest = shadowOf(home).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, since the support FragmentActivity packs a fragment
        // index into the upper bits when a fragment starts an activity for result.
        assertEquals(444, pinRequest.requestCode & 0xffff);
        assertEquals(CreateUser.class.getName(), pinRequest.intent.getStringExtra("from"));

        // Robolectric does not run started activities, so MPin is built from the recorded intent
        // and its result handed back to home by hand.
        MPin pin = Robolectric.buildActivity(MPin.class, pinRequest.intent).setup().get();
        type(pin, R.id.txtPin, "1234");
        click(pin, R.id.btnSubmit);
        shadowOf(home).receiveResult(pinRequest.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        settle();
        assertEquals("User ret2 created", snackbar(home));
        back(home);
        // Tile 1 lists users, so the new shop name must appear there.
        assertTrue(texts(openTile(home, 1)).contains("Mani & Sons"));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        // A new account signs in with a zero balance.
        assertEquals("Rs. 0.00", text(screen(signIn("ret2", "pw2")), R.id.lblNormalBalanceAmount));
    }

    @Test
    public void userListShowsRet1WithShopAndBalance() throws Exception {
        // The user list shows exactly three texts for the single existing user: name, balance and
        // shop.
        assertEquals(List.of("ret1", "Rs. 1000.00", "Ravi Mobiles"), texts(openTile(signIn("dist1", "dist123"), 1)));
    }

    @Test
    public void fundTransferMovesBalanceAndShowsInTheHistory() throws Exception {
        HomeRecharge home = signIn("dist1", "dist123");
        View form = openTile(home, 2);
        // The spinner label shows the user's normal balance before the transfer.
        assertEquals("ret1 (Rs.1000.00) - Ravi Mobiles", ((Spinner) form.findViewById(R.id.spinnerUsers)).getSelectedItem());
        type(form, R.id.txtTransferAmount, "250");
        click(form, R.id.btnTransfer);
        assertEquals("Rs. 250.00 transferred to ret1", dialogMessage());

        back(home);
        // The distributor's normal balance drops by the amount, e.g. 10000.00 − 250 = 9750.00.
        assertEquals("Rs. 9750.00", text(screen(home), R.id.lblNormalBalanceAmount));
        // The user's balance rises by the same amount, 1000.00 + 250 = 1250.00.
        assertTrue(texts(openTile(home, 1)).contains("Rs. 1250.00"));
        back(home);
        // Tile 6 lists the transfer with both account names, the amount and the NORMAL wallet.
        assertTrue(texts(openTile(home, 6)).containsAll(List.of("dist1 to ret1", "Rs. 250.00", "NORMAL")));
    }

    @Test
    public void dmtTransferToAUserShowsInTheDmtStatement() throws Exception {
        HomeRecharge home = signIn("dist1", "dist123");
        View menu = openTile(home, 3);
        // Tile 3 shows the distributor's DMT balance, not its normal one.
        assertEquals("Rs. 5000.00", text(menu, R.id.lblBalance));
        click(menu, R.id.btnDmtTransfer);
        View form = screen(home);
        // This spinner shows the user's DMT balance, 2000.00, not the normal 1000.00.
        assertEquals("ret1 (Rs.2000.00) - Ravi Mobiles", ((Spinner) form.findViewById(R.id.spinnerUsers)).getSelectedItem());
        type(form, R.id.txtTransferAmount, "300");
        click(form, R.id.btnTransfer);
        assertEquals("Rs. 300.00 transferred to ret1", dialogMessage());

        back(home);
        // The DMT balance drops by 300, from 5000.00 to 4700.00.
        assertEquals("Rs. 4700.00", text(screen(home), R.id.lblBalance));
        click(screen(home), R.id.btnDmtStatement);
        // The statement row carries the debit and the balance left after it.
        assertTrue(texts(screen(home)).containsAll(List.of("Fund transfer to ret1", "- Rs. 300.00", "Rs. 4700.00")));
    }

    /** Sends a payment request from the tile, then answers the rows of the report tile after it. */
    private List<String> requestThenReport(HomeRecharge home, int tile, int mode, int payType, String expectedMessage) {
        View form = openTile(home, tile);
        ((Spinner) form.findViewById(R.id.spinnerPaymentMode)).setSelection(mode);
        ((Spinner) form.findViewById(R.id.spinnerPaymentType)).setSelection(payType);
        // Lets the spinners' selection callbacks run, and any requests they send finish, before
        // the fields are filled.
        settle();
        type(form, R.id.txtRequestAmount, "500");
        // The reference includes the tile number, e.g. "REF7", so rows from the two accounts can
        // be told apart.
        type(form, R.id.txtRequestNumber, "REF" + tile);
        type(form, R.id.txtRemarks, "Cash & cheque");
        type(form, R.id.txtNotes, "Morning");
        click(form, R.id.btnPaymentRequest);
        assertEquals(expectedMessage, dialogMessage());
        back(home);
        return texts(openTile(home, tile + 1));
    }

    @Test
    public void paymentRequestsOfADistributorAndARetailerShowInTheirOwnReports() throws Exception {
        HomeRecharge home = signIn("dist1", "dist123");
        // Distributor tiles 7 and 8, mode 0 (Cash) and type 0 (NORMAL); the backend numbers this
        // request 1.
        List<String> rows = requestThenReport(home, 7, 0, 0, "Payment request 1 sent");
        assertTrue(rows.toString(), rows.containsAll(List.of("1", "Cash REF7", "NORMAL: Cash & cheque", "Rs. 500.00", "PENDING")));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        // Retailer tiles 10 and 11, mode 1 (NEFT) and type 1 (DMT); the second request is numbered
        // 2.
        rows = requestThenReport(signIn("ret1", "ret123"), 10, 1, 1, "Payment request 2 sent");
        assertTrue(rows.toString(), rows.containsAll(List.of("2", "NEFT REF10", "DMT: Cash & cheque", "Rs. 500.00", "PENDING")));
        // Each account's report holds only its own requests.
        assertFalse(rows.contains("Cash REF7"));
    }

    @Test
    public void missingFieldsAreRefusedOnTheField() throws Exception {
        HomeRecharge home = signIn("dist1", "dist123");
        View form = openTile(home, 0);
        // A shop name of one space counts as missing.
        fillUser(form, "ret2", "pw2", "9000000030", " ", "ret2@example.com", "2");
        click(form, R.id.btnCreateUser);
        assertEquals("Enter Shop Name", ((TextInputLayout) form.findViewById(R.id.inLayShopName)).getError());
        // no PIN asked: the last activity started is still the sign-in's home
        assertEquals(HomeRecharge.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        back(home);
        form = openTile(home, 7);
        type(form, R.id.txtRequestNumber, "REF1");
        type(form, R.id.txtRemarks, "Bank deposit");
        type(form, R.id.txtNotes, "Morning");
        click(form, R.id.btnPaymentRequest);
        // An empty amount is flagged on the field itself.
        assertEquals("Please enter amount.", ((EditText) form.findViewById(R.id.txtRequestAmount)).getError());
        type(form, R.id.txtRequestAmount, ".");
        click(form, R.id.btnPaymentRequest);
        // "." passes the empty check but is not a number, so it is refused by a snackbar instead.
        assertEquals("Invalid amount", snackbar(home));
        back(home);
        openTile(home, 8);
        // No request was sent in this test, so tile 8's report comes back empty.
        assertEquals("No records found", snackbar(home));
    }
}
