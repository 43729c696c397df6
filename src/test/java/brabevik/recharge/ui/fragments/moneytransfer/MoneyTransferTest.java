/*
 * Drives the money-transfer screens of the app end to end through Robolectric. Each test signs in,
 * opens tile 3, then types, clicks and reads views, checking the snackbars, dialogs and list rows
 * that the backend answers produce. The private helpers chain these steps: search and
 * registerRemitter fill the search screen and land on the next fragment, which screen reads from
 * the R.id.frame container. confirmOtp answers the newest OTP dialog. start and handBack run an
 * activity the fragment started for a result and deliver that result to home, and rows lays out a
 * RecyclerView before reading its texts.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import brabevik.recharge.AppTestCase;
import brabevik.recharge.R;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.HomeRecharge;

public class MoneyTransferTest extends AppTestCase {

    /**
     * Registers an unknown mobile, answers its OTP and expects to return to RemitterSearch;
     * continuing from there must show "Anand Raj", the first name and surname that
     * registerRemitter typed.
     */
    @Test
    public void newRemitterIsRegisteredWithItsOtp() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        registerRemitter(home, openTile(home, 3), "9123456789");
        confirmOtp(lastOtp());
        assertEquals("Remitter verified", snackbar(home));
        assertTrue(screen(home) instanceof RemitterSearch);
        click(screen(home).getView(), R.id.btnContinue);
        assertEquals("Anand Raj", text(screen(home).getView(), R.id.lblRemitterName));
    }

    /**
     * Changing the stored password makes the refresh send credentials the backend refuses; after
     * the refusal, the refresh icons on the search screen and on the screen behind it must both be
     * left with no animation.
     */
    @Test
    public void refusedBalanceChecksAreShownAndStopTheSpinners() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        View search = openTile(home, 3);
        RechargePreferences.setStringValue(home, "password", "changed elsewhere");
        click(search, R.id.imgRefresh);
        assertEquals("Invalid username or password", snackbar(home));
        assertNull(search.findViewById(R.id.imgRefresh).getAnimation());
        assertNull(back(home).findViewById(R.id.imgRefresh).getAnimation());
    }

    /**
     * The known remitter's beneficiary list flattens into its texts in row order: name, status,
     * account number, then bank with its code.
     */
    @Test
    public void knownRemitterIsFoundWithItsBeneficiaries() throws Exception {
        View details = search(signIn("ret1", "ret123"), "9876543210");
        assertEquals("Mohan Kumar", text(details, R.id.lblRemitterName));
        assertEquals(List.of("Lakshmi Narayanan", "Verified", "123456789012", "STATE BANK (SBIN0000001)"),
                rows(details, R.id.recyclerView));
    }

    /**
     * Walks the add-beneficiary form through two activities started for a result: the bank list,
     * filtered by typing "hdfc", and the account-holder lookup, which shows a Rs. 10.00 charge and
     * a Rs. 11.00 pay button before answering the holder's name; saving then needs the OTP.
     */
    @Test
    public void beneficiaryIsAddedWithTheBanksHolderName() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        click(search(home, "9876543210"), R.id.btnAddBeneficery);
        View form = screen(home).getView();
        click(form, R.id.lnrOperator);
        ShadowActivity.IntentForResult bankRequest = shadowOf(home).getNextStartedActivityForResult();
        // A request started from a support fragment carries the fragment's index in the upper 16
        // bits, so masking with 0xffff leaves the code the fragment asked with.
        assertEquals(121, bankRequest.requestCode & 0xffff);
        Activity banks = start(bankRequest);
        type(banks, R.id.search, "hdfc");
        assertEquals(List.of("HDFC BANK"), rows(banks.findViewById(android.R.id.content), R.id.recycler_view));
        ((ViewGroup) banks.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.root).performClick();
        // Clicking the row finishes the bank list; handing its result back must make the form's
        // operator label show the chosen bank.
        handBack(home, bankRequest, banks);
        assertEquals("HDFC BANK", text(form, R.id.lblOperator));

        type(form, R.id.txtAccountNo, "500100200300");
        click(form, R.id.btnGetName);
        ShadowActivity.IntentForResult nameRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(321, nameRequest.requestCode & 0xffff);
        Activity holder = start(nameRequest);
        View pay = holder.findViewById(android.R.id.content);
        assertEquals(List.of("Rs. 10.00", "Pay Rs. 11.00"), List.of(text(pay, R.id.lblServiceCharges), text(pay, R.id.btnPay)));
        click(holder, R.id.btnPay);
        handBack(home, nameRequest, holder);
        assertEquals("PRIYA SHANKAR", text(form, R.id.txtBeneficeryName));

        click(form, R.id.btnSave);
        confirmOtp(lastOtp());
        assertEquals("Beneficiary verified", snackbar(home));
        assertTrue(screen(home) instanceof ShowBeneficeryDetails);
        assertTrue(rows(screen(home).getView(), R.id.recyclerView).containsAll(
                List.of("PRIYA SHANKAR", "500100200300", "HDFC BANK (HDFC0000001)")));
    }

    @Test
    public void moneyIsSentAndTakenFromTheDmtBalanceWithItsCharge() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        sendMoney(home, "500");
        assertEquals("Rs. 500.00 sent to LAKSHMI NARAYANAN. Txn 1", dialogMessage());
        View search = back(home);
        // 1490.00 is the 2000.00 balance that the refused-transfer test leaves untouched, less the
        // 500 sent and a Rs. 10 charge, the same charge that makes the statement debit 260 for a
        // 250 transfer.
        assertEquals("Rs. 1490.00", text(search, R.id.lblBalance));
        type(search, R.id.txtBeneficeryNO, "9876543210");
        // With the remitter's mobile typed, the report lists this single transfer as id, date,
        // name, amount, account and status.
        click(search, R.id.btnReport);
        List<String> report = rows(screen(home).getView(), R.id.recyclerView);
        report.remove(1); // the date
        assertEquals(List.of("1", "Lakshmi Narayanan", "Rs. 500.00", "123456789012", "SUCCESS"), report);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_news, 0);
        // Leaving for the news item and coming back must show the same report again, compared with
        // its date removed as before.
        settle();
        List<String> again = rows(back(home), R.id.recyclerView);
        again.remove(1);
        assertEquals(report, again);
    }

    @Test
    public void reportAndStatementListTheTransfers() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        sendMoney(home, "250");
        View search = back(home);
        // Empties the mobile field so the report is asked for without a remitter number; the
        // transfer must still be listed.
        type(search, R.id.txtBeneficeryNO, "");
        click(search, R.id.btnReport);
        assertTrue(rows(screen(home).getView(), R.id.recyclerView).containsAll(List.of("Lakshmi Narayanan", "Rs. 250.00")));
        click(back(home), R.id.btnDmtStatement);
        List<String> statement = rows(screen(home).getView(), R.id.recyclerView);
        assertTrue(statement.toString(), statement.get(0).startsWith("Money transfer to Lakshmi Narayanan A/c 123456789012"));
        // The statement holds one row: after its fifth text come the debit 260.00 (250 plus the
        // Rs. 10 charge), the credit 0.00 and the balance 1740.00, which is 2000 less 260.
        assertEquals(List.of("- Rs. 260.00", "+ Rs. 0.00", "Rs. 1740.00"), statement.subList(5, statement.size()));
    }

    @Test
    public void userNotRegisteredForDmtRegistersWithTheDashboardsOtp() throws Exception {
        // Creates ret9 through dist1 and credits it Rs. 500 with direct backend calls, so the user
        // exists but has no money-transfer registration.
        http("newuser.php?username=dist1&password=dist123&runame=ret9&rpwd=ret999&rmob=9000000099&rshop=Shop9&rmail=r9@example.com&rcom=3");
        http("ectransfer.php?username=dist1&password=dist123&amount=500&touser=ret9");
        HomeRecharge home = signIn("ret9", "ret999");
        View form = openTile(home, 3);
        // An unregistered user lands on AddRemitter instead of the search screen, which shows its
        // name, mobile and the Rs. 100.00 fee.
        assertTrue(screen(home) instanceof AddRemitter);
        assertEquals(List.of("ret9", "9000000099", "Rs. 100.00"), List.of(text(form, R.id.lblUserName),
                text(form, R.id.lblMobileNo), text(form, R.id.lblRegFees)));
        // The OTP is read first so that a code certain to differ can be tried before it; the
        // refused attempt must leave the form usable for the right code.
        String otp = lastOtp();
        type(form, R.id.txtOTP, wrong(otp));
        click(form, R.id.btnRegister);
        assertEquals("Invalid OTP", snackbar(home));
        type(form, R.id.txtOTP, otp);
        click(form, R.id.btnRegister);
        assertEquals("Registered for money transfer. Rs. 100.00 paid.", snackbar(home));
        // Rs. 400.00 is the Rs. 500 credit less the Rs. 100 registration fee.
        assertEquals("Rs. 400.00", text(screen(home).getView(), R.id.lblNormalBalanceAmount));
    }

    @Test
    public void overdrawnTransferInvalidMobileNumbersAndAWrongRemitterOtpAreRefused() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        // Rs. 5000 is more than the DMT balance, so the failure dialog shows its title, message
        // and button, and the balance stays at 2000.00 with no charge taken.
        sendMoney(home, "5000");
        assertEquals(List.of("Transaction Failed", "Insufficient balance", "OK"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        View search = back(home);
        assertEquals("Rs. 2000.00", text(search, R.id.lblBalance));

        TextInputLayout mobileField = search.findViewById(R.id.inBeneficeryNO);
        // Both numbers must be refused on the phone: the first has five digits, the second has ten
        // digits and starts with 5.
        for (String mobile : new String[]{"98765", "5876543210"}) {
            // Clearing the error makes each pass assert an error set by its own click, not one
            // left from the previous number.
            mobileField.setError(null);
            // Keeping the newest dialog lets the check below notice any dialog that this click
            // opens.
            Dialog before = ShadowDialog.getLatestDialog();
            type(search, R.id.txtBeneficeryNO, mobile);
            click(search, R.id.btnContinue);
            assertEquals("Invalid MobileNo", mobileField.getError());
            assertTrue("request sent", before == ShadowDialog.getLatestDialog()); // none: no progress dialog
        }

        // A wrong OTP for a new remitter keeps the dialog open on RemitterRegistration; after
        // dismissing it and going back, continuing with the same number still in the field must
        // send a fresh OTP.
        registerRemitter(home, search, "9123456780");
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        confirmOtp(wrong(lastOtp()));
        assertEquals("Invalid OTP", snackbar(home));
        assertTrue(otpDialog.isShowing());
        assertTrue(screen(home) instanceof RemitterRegistration);
        otpDialog.dismiss();
        search = back(home);
        click(search, R.id.btnContinue);
        assertEquals("OTP sent to 9123456780", snackbar(home));
    }

    // ---- local helpers

    private static Fragment screen(HomeRecharge home) {
        // Clicks replace the fragment in R.id.frame, so the helpers read it again after each step
        // instead of keeping a reference.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Opens money transfer, searches the mobile, answers the next screen. */
    private View search(HomeRecharge home, String mobile) {
        // Returns the view of whichever fragment the search led to, leaving callers to check its
        // type or texts.
        View search = openTile(home, 3);
        type(search, R.id.txtBeneficeryNO, mobile);
        click(search, R.id.btnContinue);
        return screen(home).getView();
    }

    /** On the search screen: an unknown mobile, the registration form filled in and sent. */
    private void registerRemitter(HomeRecharge home, View search, String mobile) {
        type(search, R.id.txtBeneficeryNO, mobile);
        click(search, R.id.btnContinue);
        View form = screen(home).getView();
        // Fails here if the number turned out to be known, before any form field is typed.
        assertTrue(screen(home) instanceof RemitterRegistration);
        type(form, R.id.txtFullName, "Anand");
        type(form, R.id.txtSurName, "Raj");
        type(form, R.id.txtPinCode, "600002");
        click(form, R.id.btnContinue);
    }

    private static String wrong(String otp) {
        // Returns six identical digits that always differ from the real OTP: "000000", or "111111"
        // when the OTP is exactly "000000".
        return otp.equals("000000") ? "111111" : "000000";
    }

    private View back(HomeRecharge home) {
        // Pops back to the previous screen and returns the view now in the frame, which is how
        // tests reach the screen behind.
        home.onBackPressed();
        settle();
        return screen(home).getView();
    }

    private void sendMoney(HomeRecharge home, String amount) {
        View details = search(home, "9876543210");
        // The result is unused; the call lays out the list so that its first row view exists for
        // the click below.
        rows(details, R.id.recyclerView);
        ((ViewGroup) details.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Clicking the row opens an amount dialog whose EditText is the first child of the
        // appcompat custom panel; its positive button sends the transfer.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Types the OTP in the newest OTP dialog, confirms. */
    private void confirmOtp(String otp) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.txtOTP, otp);
        click(dialog, R.id.btnConfirm);
    }

    private Activity start(ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        // Builds and sets up the activity class that the fragment's intent names, with that same
        // intent, so the real screen runs and can set its result.
        Activity started = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
                .asSubclass(Activity.class), request.intent).setup().get();
        settle();
        return started;
    }

    /** Hands a finished activity's result back to home, as Android would. */
    private void handBack(HomeRecharge home, ShadowActivity.IntentForResult request, Activity finished) {
        // Asserting isFinishing first makes a screen that never finished fail here rather than
        // later on the form.
        assertTrue(finished.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The texts of a RecyclerView's rows, laid out. */
    private static List<String> rows(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // A RecyclerView attaches row views only when it is laid out, so a fixed 1080 by 4000
        // pixel size is measured and applied before texts reads them; otherwise the list would
        // read as empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    /** A call sent straight to the backend (through the proxy properties). */
    private static void http(String call) throws Exception {
        // A plain openConnection takes the proxy from the http.proxyHost and http.proxyPort system
        // properties; the body must contain the quoted word success, and otherwise the assertion
        // fails with the body as its message.
        HttpURLConnection c = (HttpURLConnection) new URL("http://portal.example/apk/" + call).openConnection();
        String body = new String(c.getInputStream().readAllBytes());
        assertTrue(body, body.contains("\"success\""));
    }
}
