/*
 * Exercises the mobile, DTH and electricity-bill screens: each test signs in, opens a tile, fills
 * fields and checks the result dialog, the cleared fields and the balance. Operators are chosen by
 * running the ListOptions activity that the screen starts for a result and then feeding its result
 * back to home. Contact numbers come through a PermissionsActivity round trip and a pick intent
 * that the Contacts provider below answers. page finds the visible tab inside the tabbed fragment,
 * because several recharge tabs live in one child fragment manager.
 */
package brabevik.recharge.ui.fragments.recharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import brabevik.recharge.AppTestCase;
import brabevik.recharge.R;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.ui.ListOptions;

public class RechargeTest extends AppTestCase {

    /**
     * Row 0 of the mobile list is Airtel and position 1 is Jio; back on the dashboard, 801.00
     * remains after the 199 recharge, so the balance was 1000 before it.
     */
    @Test
    public void mobileRechargeWithAnOperatorFromTheListDebitsTheBalance() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        openTile(home, 0);
        View screen = page(home, MobileRecharge.class);
        assertEquals("Airtel", chooseOperator(home, screen, 1, "mobile").get(0));
        assertEquals("Jio", text(screen, R.id.lblOperator));
        type(screen, R.id.txtMobileNumber, "9876500001");
        type(screen, R.id.txtAmount, "199");
        click(screen, R.id.btnRecharge);
        assertTrue(dialogMessage(), dialogMessage().matches(
                "Recharge SUCCESS\\. Txn ID: \\S+, Number: 9876500001, Amount: Rs\\. 199\\.00, Status: SUCCESS"));
        // After a successful recharge both fields are empty and the operator label falls back to
        // its prompt.
        assertEquals("[, , Select Operator]", fields(screen, R.id.txtMobileNumber, R.id.txtAmount, R.id.lblOperator));

        ShadowDialog.getLatestDialog().dismiss();
        home.onBackPressed();
        settle();
        assertEquals("Rs. 801.00", text(home.findViewById(R.id.frame), R.id.lblNormalBalanceAmount));
    }

    /**
     * The DTH list must hold exactly these five operators in this order, and position 1 is Dish
     * TV.
     */
    @Test
    public void dthRechargeListsTheDthOperators() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        openTile(home, 1);
        View screen = page(home, DthRecharge.class);
        assertEquals("[Airtel Digital TV, Dish TV, Sun Direct, Tata Play, d2h]", chooseOperator(home, screen, 1, "dth").toString());
        assertEquals("Dish TV", text(screen, R.id.lblOperator));
        type(screen, R.id.txtMobileNumber, "3012345678");
        type(screen, R.id.txtAmount, "250");
        click(screen, R.id.btnRecharge);
        assertTrue(dialogMessage(), dialogMessage().matches(
                "Recharge SUCCESS\\. Txn ID: \\S+, Number: 3012345678, Amount: Rs\\. 250\\.00, Status: SUCCESS"));
        assertEquals("[, , Select Operator]", fields(screen, R.id.txtMobileNumber, R.id.txtAmount, R.id.lblOperator));
    }

    /**
     * Tile 4 is the electricity bill; position 2 of the region spinner is Coimbatore, and all four
     * fields are emptied after payment.
     */
    @Test
    public void ebBillIsPaid() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        View screen = openTile(home, 4);
        Spinner region = screen.findViewById(R.id.spinnerEBRegion);
        region.setSelection(2);
        assertEquals("Coimbatore", region.getSelectedItem());
        type(screen, R.id.txtServiceNumber, "0412345");
        type(screen, R.id.txtName, "Kumar");
        type(screen, R.id.txtMobileNumber, "9876500002");
        type(screen, R.id.txtAmount, "450");
        click(screen, R.id.btnPayBill);
        assertTrue(dialogMessage(), dialogMessage().matches(
                "Bill paid\\. Txn ID: \\S+, Service No: 0412345, Amount: Rs\\. 450\\.00"));
        assertEquals("[, , , ]", fields(screen, R.id.txtServiceNumber, R.id.txtName, R.id.txtMobileNumber, R.id.txtAmount));
    }

    /**
     * Checks run in the order number, operator, amount, and each click stops at the first missing
     * one; the latest dialog staying the same shows that no request dialog was opened.
     */
    @Test
    public void missingNumberOperatorOrAmountIsAskedFor() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        openTile(home, 0);
        View screen = page(home, MobileRecharge.class);
        Dialog shown = ShadowDialog.getLatestDialog();
        click(screen, R.id.btnRecharge);
        assertEquals("Please enter the mobile number.", error(screen, R.id.txtMobileNumber));
        type(screen, R.id.txtMobileNumber, "9876500001");
        click(screen, R.id.btnRecharge);
        assertEquals("Please select the operator.", snackbar(home));
        chooseOperator(home, screen, 0, "mobile");
        click(screen, R.id.btnRecharge);
        assertEquals("Please enter the amount.", error(screen, R.id.txtAmount));
        assertSame("nothing sent", shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void numberFromContacts() throws Exception {
        // Registering the provider under ContactsContract.AUTHORITY makes the app's contact
        // queries reach Contacts; granting READ_CONTACTS before the click skips the
        // PermissionsActivity, so the next started activity is the pick.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeRecharge home = signIn("ret1", "ret123");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openTile(home, 0);
        View screen = page(home, MobileRecharge.class);
        click(screen, R.id.imgContacts);
        // Answering the pick with the URI of contact 7 makes the screen query that contact and its
        // phones, which Contacts answers with 9876512345.
        shadowOf(home).receiveResult(picker(home).intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        settle();
        assertEquals("9876512345", text(screen, R.id.txtMobileNumber));
    }

    /**
     * A denial must start no pick, and a later grant must start exactly one.
     */
    @Test
    public void contactsPermissionIsAskedFirst() throws Exception {
        HomeRecharge home = signIn("ret1", "ret123");
        openTile(home, 0);
        View screen = page(home, MobileRecharge.class);

        click(screen, R.id.imgContacts);
        askPermission(home, false);
        assertNoPicker(home);

        click(screen, R.id.imgContacts);
        askPermission(home, true);
        picker(home);
        assertNoPicker(home); // only the tab the user sees answers
    }

    /** Runs the PermissionsActivity started on home, answers it, hands its result to home. */
    private void askPermission(HomeRecharge home, boolean grant) {
        // Unlike the operator and picker codes, 213 is compared without masking.
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(213, started.requestCode);
        assertEquals(PermissionsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Runs the started PermissionsActivity with its own intent and checks that it asked only
        // for READ_CONTACTS.
        PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup().get();
        String[] wanted = {Manifest.permission.READ_CONTACTS};
        assertArrayEquals(wanted, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        shadowOf(ask).getNextStartedActivityForResult(); // the system's permission dialog
        // The grant is made on the application before the result arrives, so the screen's own
        // permission check passes afterwards.
        if (grant) shadowOf(home.getApplication()).grantPermissions(wanted);
        ask.onRequestPermissionsResult(0, wanted, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());
        // A grant finishes with RESULT_OK and a denial with PERMISSIONS_DENIED; home then receives
        // whatever code and intent the activity set.
        assertEquals(grant ? Activity.RESULT_OK : PermissionsActivity.PERMISSIONS_DENIED, shadowOf(ask).getResultCode());
        shadowOf(home).receiveResult(started.intent, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        settle();
    }

    private IntentForResult picker(HomeRecharge home) {
        // Consumes the next started activity and checks that it picks a contact, with 122 in the
        // low 16 bits of its request code.
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(122, pick.requestCode & 0xffff);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        return pick;
    }

    private static void assertNoPicker(HomeRecharge home) {
        // peek leaves the queue untouched; the check passes when nothing is queued or when the
        // next queued intent is not a pick.
        IntentForResult next = shadowOf(home).peekNextStartedActivityForResult();
        assertTrue(next == null || !Intent.ACTION_PICK.equals(next.intent.getAction()));
    }

    /** Picks the row at position in ListOptions and hands its result back; answers the rows. */
    private List<String> chooseOperator(HomeRecharge home, View screen, int position, String kind) {
        // Checks that the operator list was asked for the given kind through the "recharge_option"
        // extra and collects every adapter item before clicking; the click uses a row view built
        // by the adapter because the list is never laid out.
        click(screen, R.id.lnrOperator);
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(121, started.requestCode & 0xffff);
        assertEquals(kind, started.intent.getStringExtra("recharge_option"));
        ListOptions options = Robolectric.buildActivity(ListOptions.class, started.intent).setup().get();
        ListView list = options.findViewById(R.id.listOptions);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(home).receiveResult(started.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        settle();
        return rows;
    }

    /** The recharge tab the user sees, of the given kind. */
    private static View page(HomeRecharge home, Class<?> kind) {
        // The tabs fragment fills R.id.frame and keeps its tabs in its child fragment manager;
        // getUserVisibleHint singles out the tab shown, and when none is shown the AssertionError
        // names the kind.
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (kind.isInstance(f) && f.getUserVisibleHint()) return f.getView();
        throw new AssertionError("no " + kind.getSimpleName() + " tab shown");
    }

    private String fields(View screen, int... ids) {
        // Joins the texts in the order of ids through List.toString, so two empty fields followed
        // by a label read "[, , Select Operator]".
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(screen, id));
        return texts.toString();
    }

    private static String error(View screen, int id) {
        // String.valueOf turns a missing error into "null", so an absent error fails the
        // comparison with a readable value.
        return String.valueOf(((TextView) screen.findViewById(id)).getError());
    }

    /** The contacts app's data: contact 7 with the number 9876512345. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The phones URI gets a single data1 column, with a row only when the selection is
            // exactly "contact_id = 7"; any other URI gets the contact columns, with Ravi's row
            // only for contact 7's URI, so every other query answers an empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                if ("contact_id = 7".equals(selection)) phones.addRow(new Object[]{"9876512345"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{"display_name", "_id", "has_phone_number"});
            if (uri.equals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7))) {
                contact.addRow(new Object[]{"Ravi", "7", "1"});
            }
            return contact;
        }

        /**
         * The remaining operations do nothing, because the screens only ever query this provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
